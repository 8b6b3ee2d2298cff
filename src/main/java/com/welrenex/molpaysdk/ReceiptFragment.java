/*
 * Builds the receipt in code: a padded ScrollView with label and value rows read from the
 * arguments, then a Done button. Done copies a fixed list of mp_* keys from the arguments into the
 * result Intent with RESULT_OK and finishes PaymentActivity, so the activity that started the
 * payment gets them in onActivityResult. Nothing is sent over the network here.
 */
package com.welrenex.molpaysdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.ui.Appearance;
import com.welrenex.molpaysdk.ui.ViewUtil;

/**
 * The receipt of a cash payment: the details that WebviewFragment.passResults stores in the
 * arguments. Done returns the result to the caller and finishes.
 */
public class ReceiptFragment extends Fragment {
    private static final String PADDING_DIP = "16dp";

    public static ReceiptFragment newInstance(Bundle args) {
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        ScrollView scrollView = new ScrollView(getActivity());
        // Keep the content clear of the action bar
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Stays 0 when the theme gives no action bar size, leaving the top without padding.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        scrollView.setPadding(ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()),
                actionBarHeight,
                ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()),
                ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()));

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Appearance.DEFAULT_BACKGROUND_COLOR);
        addRow(linearLayout, "CHANNEL", args.getString("mp_channel"));
        addRow(linearLayout, "TRANSACTION ID", args.getString("mp_transaction_id"));
        // Currency and amount are joined by a space, so MYR and 49.90 show as "MYR 49.90".
        addRow(linearLayout, "AMOUNT TO PAY", args.getString("mp_currency") + " " + args.getString("PAYABLE_AMOUNT"));
        // The heading itself comes from the arguments, so this row's label changes with the
        // payment.
        addRow(linearLayout, args.getString("PCODE_LBL"), args.getString("PCODE"));
        addRow(linearLayout, "PAY BEFORE", args.getString("EXPIRED_AT"));
        addRow(linearLayout, "STATUS", args.getString("mp_status_code"));
        addRow(linearLayout, "APPROVAL CODE", args.getString("APP_CODE"));
        addRow(linearLayout, "NOTES", args.getString("NOTES"));
        addRow(linearLayout, "MESSAGE", args.getString("mp_error_desc"));

        Button btnDone = new Button(getActivity());
        btnDone.setText("DONE");
        btnDone.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewUtil.setMargins(btnDone, "20dp", "10dp", "20dp", "10dp");
        ViewUtil.styleAsWelreNexButton(btnDone, getActivity());
        linearLayout.addView(btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = getArguments();
                Intent data = new Intent();
                // Only these keys are returned; details shown above, such as PCODE, EXPIRED_AT or
                // NOTES, stay behind.
                for (String key : new String[]{"mp_transaction_id", "mp_order_ID", "mp_amount",
                        "mp_status_code", "mp_channel", "mp_bill_name", "mp_bill_email",
                        "mp_bill_mobile", "mp_bill_description", "mp_currency", "mp_error_desc"}) {
                    // A key missing from the arguments is put as a null extra, which the caller
                    // reads back as null.
                    data.putExtra(key, args.getString(key));
                }
                // Set before finish so that the result reaches the activity that started
                // PaymentActivity.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        scrollView.addView(linearLayout);
        return scrollView;
    }

    /** A label above its value, then a divider. */
    private void addRow(LinearLayout parent, String label, String value) {
        TextView labelView = new TextView(getActivity());
        labelView.setTextColor(Appearance.TEXT_COLOR_LIGHT);
        labelView.setText(label);
        // The label has no bottom padding and the value no top padding, so each pair reads as one
        // row, and the divider separates rows.
        ViewUtil.setPadding(labelView, "10dp", "10dp", "10dp", "0dp");
        parent.addView(labelView);
        TextView valueView = new TextView(getActivity());
        valueView.setTextColor(Appearance.TEXT_COLOR_LABEL);
        // The size is in sp, as setTextSize(float) uses scaled pixels.
        valueView.setTextSize(18);
        // A null value leaves the row's value blank.
        valueView.setText(value);
        ViewUtil.setPadding(valueView, "10dp", "0dp", "10dp", "10dp");
        parent.addView(valueView);
        parent.addView(ViewUtil.addDivider(getActivity()));
    }
}
