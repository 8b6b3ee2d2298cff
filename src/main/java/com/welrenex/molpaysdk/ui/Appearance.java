/*
 * Fixed text, background and button colours for screens built in code, plus a pressed-state
 * background for primary buttons.
 */
package com.welrenex.molpaysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The colours of the payment screens.
 */
public class Appearance {
    public static final int TEXT_COLOR_LABEL = Color.rgb(0x33, 0x33, 0x33);
    public static final int TEXT_COLOR_LIGHT = Color.rgb(0x88, 0x88, 0x88);
    public static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;
    /** Normal and pressed colours of a button that the caller does not colour. */
    public static final int BUTTON_COLOR_NORMAL = Color.rgb(0x1e, 0x6f, 0xb8);
    public static final int BUTTON_COLOR_PRESSED = Color.rgb(0x14, 0x4a, 0x7b);

    /** The pressed colour while pressed, otherwise nothing. */
    public static Drawable buttonBackgroundPrimary(Context context) {
        // States are tried in the order they were added, and the empty state set matches every
        // state, so the pressed entry must come first or it would never show.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(BUTTON_COLOR_PRESSED));
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }
}
