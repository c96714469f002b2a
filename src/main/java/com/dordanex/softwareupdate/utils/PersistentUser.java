/*
 * Static helpers around one private preferences file that holds a single flag, isRating. The flag
 * is false until setRating is called and stays true after that.
 */
package com.dordanex.softwareupdate.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps about its user between launches: whether they have rated it in
 * FiveStarsDialog.
 */
public class PersistentUser {
    private static final String PREFS_NAME = "PersistentUser";
    private static final String KEY_RATING = "isRating";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isRating(Context context) {
        // False when the key has never been written, that is, before the first rating.
        return preferences(context).getBoolean(KEY_RATING, false);
    }

    public static void setRating(Context context) {
        // commit writes synchronously, so an isRating call right after this one already reads
        // true.
        preferences(context).edit().putBoolean(KEY_RATING, true).commit();
    }
}
