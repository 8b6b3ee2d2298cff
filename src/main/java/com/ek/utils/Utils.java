/*
 * Two static helpers: one checks an email against Android's address pattern, the other converts dp
 * to pixels by screen density.
 */
package com.ek.utils;

import android.content.Context;
import android.util.Patterns;

public class Utils {

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds the product, so 3 dp at density 1.5 gives 4.5, which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
