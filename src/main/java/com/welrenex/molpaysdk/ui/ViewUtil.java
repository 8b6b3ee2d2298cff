/*
 * Builds layout pieces in code. Sizes arrive as text such as "16dp" and go through
 * typedDimensionValueToPixelsInt, which the padding, margin and divider helpers all call. Every
 * size is rounded to whole pixels using the current display metrics. Buttons get a two-colour
 * background that switches while pressed.
 */
package com.welrenex.molpaysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Sizes given as text ("16dp", "12sp", "4px"), dividers and button styles for views built in
 * code.
 */
public class ViewUtil {

    /** value is a number followed by dp, dip, sp or px. */
    public static int typedDimensionValueToPixelsInt(String value, Context context) {
        // Strips the trailing run of lower-case letters: "16dp" leaves "16" with unit "dp", "4px"
        // leaves "4" with unit "px", and "12" leaves an empty unit. A unit in capitals is not
        // stripped, so parseFloat then throws NumberFormatException.
        String number = value.replaceAll("[a-z]+$", "");
        String unit = value.substring(number.length());
        // Any unit other than dp, dip or sp is taken as pixels, and so is no unit at all.
        int type = TypedValue.COMPLEX_UNIT_PX;
        if ("dp".equals(unit) || "dip".equals(unit)) {
            type = TypedValue.COMPLEX_UNIT_DIP;
        } else if ("sp".equals(unit)) {
            type = TypedValue.COMPLEX_UNIT_SP;
        }
        // At a density of 2, "16dp" gives 16 × 2 = 32 pixels; "1.3px" rounds to 1.
        return Math.round(TypedValue.applyDimension(type, Float.parseFloat(number),
                context.getResources().getDisplayMetrics()));
    }

    public static void setPadding(View view, String left, String top, String right, String bottom) {
        Context context = view.getContext();
        // Each side is parsed on its own, so one bad value throws before any padding is set.
        view.setPadding(typedDimensionValueToPixelsInt(left, context),
                typedDimensionValueToPixelsInt(top, context),
                typedDimensionValueToPixelsInt(right, context),
                typedDimensionValueToPixelsInt(bottom, context));
    }

    /** Keeps the view's layout params, turned into margin params if they are not. */
    public static void setMargins(View view, String left, String top, String right, String bottom) {
        Context context = view.getContext();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Margin params are changed in place. Other params are copied into new MarginLayoutParams,
        // which needs the view to have layout params already, since a null source cannot be
        // copied.
        ViewGroup.MarginLayoutParams margins = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params : new ViewGroup.MarginLayoutParams(params);
        margins.setMargins(typedDimensionValueToPixelsInt(left, context),
                typedDimensionValueToPixelsInt(top, context),
                typedDimensionValueToPixelsInt(right, context),
                typedDimensionValueToPixelsInt(bottom, context));
        // Setting the params again is needed even when they were changed in place, so that the
        // view lays itself out anew.
        view.setLayoutParams(margins);
    }

    /** A 1dp line across. */
    public static View addDivider(Context context) {
        return addDivider(context, "1dp");
    }

    /** A line across, height high. */
    public static View addDivider(Context context, String height) {
        View divider = new View(context);
        // Uses LinearLayout params, so the divider fills the width of a LinearLayout parent.
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                typedDimensionValueToPixelsInt(height, context)));
        divider.setBackgroundColor(Color.LTGRAY);
        return divider;
    }

    /** A 1dp line down, between views in a row. */
    public static View addHorizontalDivider(Context context) {
        View divider = new View(context);
        // A fixed width and full height, so in a horizontal LinearLayout it stands as a line
        // between two views.
        divider.setLayoutParams(new LinearLayout.LayoutParams(typedDimensionValueToPixelsInt("1dp", context),
                LinearLayout.LayoutParams.MATCH_PARENT));
        divider.setBackgroundColor(Color.LTGRAY);
        return divider;
    }

    public static void styleAsWelreNexButton(Button button, Context context) {
        // Uses the default normal and pressed colours from Appearance.
        styleAsWelreNexButton(button, context,
                new int[]{Appearance.BUTTON_COLOR_NORMAL, Appearance.BUTTON_COLOR_PRESSED});
    }

    /** colors holds the normal and the pressed background colour; the text is white. */
    public static void styleAsWelreNexButton(Button button, Context context, int[] colors) {
        // colors needs at least two entries. The pressed state is added before the catch-all empty
        // state because the first matching state wins.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colors[1]));
        background.addState(new int[]{}, new ColorDrawable(colors[0]));
        button.setBackground(background);
        button.setTextColor(Color.WHITE);
    }
}
