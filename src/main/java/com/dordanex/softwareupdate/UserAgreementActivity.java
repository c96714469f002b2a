/*
 * Static screen. It sets the header title and shows the activity_user_agreement layout. Both the
 * header back button and the Back key close it with a rightward slide.
 */
package com.dordanex.softwareupdate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the user agreement, R.string.user_agreement.
 */
public class UserAgreementActivity extends Activity {
    ImageButton ib_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        ((TextView) findViewById(R.id.title)).setText(R.string.user_agreement_title);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares onBackPressed, so the button and the Back key always leave the same way.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The slide is set right after finish, which is where Android applies it to this close.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
