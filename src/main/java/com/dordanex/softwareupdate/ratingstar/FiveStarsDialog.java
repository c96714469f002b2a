/*
 * Rate prompt built through chained setters and shown by showAfter. showAfter counts calls in its
 * own preferences file and shows an AlertDialog holding a five-star RatingBar once the count
 * passes the given threshold. The dialog's single button calls back into onClick here. It chooses
 * between the store page and a support e-mail, then marks the user as rated in PersistentUser.
 * From then on, showAfter returns at once without counting.
 */
package com.dordanex.softwareupdate.ratingstar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.dordanex.softwareupdate.R;
import com.dordanex.softwareupdate.utils.PersistentUser;

/**
 * Asks the user to rate the app with five stars. Stars at or above the upper bound, or any stars
 * in force mode, open the app's store page; fewer stars send an e-mail to the support address.
 * Either way the user has rated, and the dialog is not shown again.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {
    private static final String PREFS_NAME = "FiveStarsDialog";
    /**
     * Key of the running count of showAfter calls, kept until the user rates.
     */
    private static final String KEY_NUM_OF_ACCESS = "numOfAccess";

    private final Context context;
    private final String supportEmail;
    private String title;
    private String rateText;
    private boolean isForceMode;
    /**
     * Defaults to 0. Unless it is set, every rating satisfies stars >= upperBound and goes to the
     * store.
     */
    private int upperBound;
    /**
     * Assigned by show and read by onClick, so onClick depends on show having run first.
     */
    private RatingBar ratingBar;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean isForceMode) {
        this.isForceMode = isForceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    /**
     * Counts this call and shows the dialog once it has been called more than numberOfAccess
     * times, unless the user has rated already.
     */
    public void showAfter(int numberOfAccess) {
        // Checked before counting, so after a rating the counter is neither raised nor read again.
        if (PersistentUser.isRating(context)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One is added to the stored count, with 0 when the key is missing. commit writes it
        // synchronously before the check. For example, with numberOfAccess 2 the first two calls
        // store 1 and 2 and show nothing, the third stores 3 and shows the dialog, and every later
        // call shows it again until the user rates.
        int numOfAccess = preferences.getInt(KEY_NUM_OF_ACCESS, 0) + 1;
        preferences.edit().putInt(KEY_NUM_OF_ACCESS, numOfAccess).commit();
        if (numOfAccess > numberOfAccess) {
            show();
        }
    }

    private void show() {
        // A new RatingBar per dialog, so onClick reads the stars of the dialog that is showing.
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step of 1 keeps ratings whole, so the int cast in onClick drops nothing.
        ratingBar.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(android.view.Gravity.CENTER);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rateText)
                .setView(layout)
                .setPositiveButton(R.string.send, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Zero when the user sends without picking any star.
        int stars = (int) ratingBar.getRating();
        // Force mode sends every rating to the store. In the test, 4 stars reach the store and 3
        // stars go to support.
        if (isForceMode || stars >= upperBound) {
            try {
                // Tries the store app's market scheme first.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + context.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                // With no activity for the market scheme, the same package page is opened over
                // https instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + context.getPackageName())));
            }
        } else {
            // The mail reuses the dialog title as subject, and the body is the star count, for
            // example "3 / 5".
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", supportEmail, null))
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, stars + " / 5"));
        }
        // Set on both paths, so the prompt stops whichever way the rating went.
        PersistentUser.setRating(context);
    }
}
