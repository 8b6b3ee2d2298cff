/*
 * Builds a payment form in code for a card number, CVV, expiry month and year, country and bank,
 * fills it from the fragment's argument Bundle, checks the input and submits the payment.
 * onCreateView first calls initView, which creates every widget and assigns the view fields, then
 * attaches the pay handler, fills the order labels and picker lists, and may start a bank-list
 * download. The argument Bundle is the shared state: it carries order data in, receives the card
 * details when Pay is pressed, is sent whole as the request parameters, and is handed with the
 * server reply to WebviewFragment. Fields stay null until initView assigns them, so nothing may
 * touch them before it runs.
 */
package com.welrenex.molpaysdk;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alihafizji.library.CreditCardEditText;
import com.welrenex.molpaysdk.net.ApiType;
import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.ui.Appearance;
import com.welrenex.molpaysdk.ui.ClickToSelectEditText;
import com.welrenex.molpaysdk.ui.Listable;
import com.welrenex.molpaysdk.ui.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreditCardNoTokenFragment extends Fragment {

    /**
     * Shows the order id read-only: initView disables it, and onCreateView fills it from the
     * "mp_order_ID" argument.
     */
    private EditText tvOrderId;
    private TextView tvCurrency;
    private AutoCompleteTextView etCountry;
    private AutoCompleteTextView etBank;
    private TextView tvAmount;
    private EditText etCVV;

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Bank names from the last successful fetchMsianBanks call; null until then, so a recreated
     * view on the same fragment reuses the list instead of downloading it again.
     */
    private String[] banks;
    private CreditCardEditText etCreditNumber;
    /**
     * Offers the items "01" to "12"; the chosen label is read back as text and sent as CC_MONTH.
     */
    private ClickToSelectEditText<Item> etMonth;
    /**
     * Offers twelve four-digit years, a length that CC_YEAR's substring(2) in the pay handler
     * depends on.
     */
    private ClickToSelectEditText<Item> etYear;
    private Button btnPay;

    /**
     * A dimension string, not a number, converted to pixels by ViewUtil for the outer padding.
     */
    private static final String PADDING_DIP = "16dp";

    /**
     * The Bundle becomes getArguments(), which every later step reads and also writes card details
     * and the server reply into; callers supply keys such as mp_order_ID, mp_currency, mp_amount,
     * mp_country, mp_secure_mode_enabled and the two button colors.
     */
    public static CreditCardNoTokenFragment newInstance(Bundle args) {
        CreditCardNoTokenFragment fragment = new CreditCardNoTokenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must come first because the listener and the setText calls below use the fields
        // it assigns; the inflater and container are not used.
        final View view = this.initView();

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in this order and stop at the first empty field, so at most one field
                // shows an error per press.
                if (etCreditNumber.getText().toString().isEmpty()) {
                    etCreditNumber.setError("This field is required");
                    return;
                } else if (etCVV.getText().toString().isEmpty()) {
                    etCVV.setError("This field is required");
                    return;
                } else if (etMonth.getText().toString().isEmpty()) {
                    etMonth.setError("Please select expiry month");
                    return;
                } else if (etYear.getText().toString().isEmpty()) {
                    etYear.setError("Please select expiry year");
                    return;
                }

                // 1. luhn algo validation
                boolean valid = Luhn.Check(etCreditNumber.getCreditCardNumber());

                if (!valid) {
                    Utils.getInstance().showAlert(getActivity(), "Error", "Invalid credit card number", null);
                    return;
                }

                // reset errors
                etCreditNumber.setError(null);
                // All checks passed, so errors left on fields from an earlier press are cleared
                // before submitting.
                etCVV.setError(null);
                etMonth.setError(null);
                etYear.setError(null);

                // put credit card details to params

                getArguments().putString("CC_NUMBER", etCreditNumber.getCreditCardNumber());
                // The CVV is trimmed; the month is sent as picked, e.g. "03".
                getArguments().putString("CC_CVV", etCVV.getText().toString().trim());
                getArguments().putString("CC_MONTH", etMonth.getText().toString());
                // Keeps the last two digits of the four-digit year, e.g. "2031" becomes "31".
                getArguments().putString("CC_YEAR", etYear.getText().toString().substring(2));
                // Bank and country are sent as typed, so either may be empty or differ from every
                // suggestion; mp_country is overwritten with the user's choice.
                getArguments().putString("CC_BANK_NAME", etBank.getText().toString());
                getArguments().putString("mp_country", etCountry.getText().toString());

                // The context comes from the clicked button; payNow reads the Bundle just filled
                // above.
                payNow(view.getContext());
            }
        });

        // display order id & amount
        tvOrderId.setText(getArguments().getString("mp_order_ID"));
        // These replace the "MYR" placeholder and empty amount that initView set.
        tvCurrency.setText(getArguments().getString("mp_currency"));
        tvAmount.setText(getArguments().getString("mp_amount"));

        //setup month
        List<Item> monthItems = new ArrayList<Item>();
        for (int i = 1; i <= 12; i++) {
            // Pads one-digit months to two characters: i = 3 gives "3", length 1, so "03"; i = 11
            // stays "11".
            monthItems.add(new Item(("" + i).length() == 1 ? "0" + i : "" + i));
        }
        etMonth.setItems(monthItems);

        // setup year

        int year = Calendar.getInstance().get(Calendar.YEAR);
        String yearArray[] = new String[12];
        yearArray[0] = String.valueOf(year);

        year += 1;

        for (int i = 1; i < yearArray.length; i++) {
            yearArray[i] = String.valueOf(year);
            year += 1;
        }
        List<Item> yearItems = new ArrayList<>();
        for (int i = 0; i < yearArray.length; i++) {
            yearItems.add(new Item(yearArray[i]));
        }
        etYear.setItems(yearItems);

        // Locales
        String[] locales = Locale.getISOCountries();
        List<String> countries = new ArrayList<String>();

        for (String countryCode : locales) {

            Locale locale = new Locale("", countryCode);

            countries.add(locale.getDisplayCountry());
        }

        ArrayAdapter countryCodeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, countries);
        etCountry.setAdapter(countryCodeAdapter);
        // Pre-fills the country from the arguments; the bank check below reads this value once, so
        // later edits to the country do not change the bank suggestions.
        etCountry.setText(getArguments().getString("mp_country"));

        // banks

        if (etCountry.getText().toString().equalsIgnoreCase("malaysia")
                || etCountry.getText().toString().equalsIgnoreCase("my")) {
            if (banks == null) {
                // First time: the download sets the bank adapter when it succeeds, whether the
                // text was "malaysia" or "my".
                fetchMsianBanks();
            } else {
                // With a cached list, only the full name "malaysia" gets suggestions; "my" clears
                // them.
                if (etCountry.getText().toString().equalsIgnoreCase("malaysia")) {
                    ArrayAdapter bankAdapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, banks);
                    etBank.setAdapter(bankAdapter);
                } else {
                    etBank.setAdapter(null);
                }

            }
        } else {
            // Any other country gets no suggestions, so the bank is free text.
            etBank.setAdapter(null);
        }

        return view;
    }

    /**
     * Shows a progress dialog, posts the whole argument Bundle to the payment endpoint and, on
     * success, opens WebviewFragment with the server's reply.
     */
    private void payNow(Context context) {


        Utils.getInstance().showProgress(getActivity());

        // Bundle.getBoolean returns false when the key is absent, so a missing flag means secure
        // mode is off.
        final RestApiImpl restApi = new RestApiImpl(context, getArguments().getBoolean("mp_secure_mode_enabled"));

        String gateWayUrl = "https://www.gateway.example/api/mobile_new/index.php";

        restApi.callToApi(ApiType.B3, gateWayUrl, getArguments(), new ResultCallback<Object>() {
            @Override
            public void onSuccess(final Object result) {

                Utils.getInstance().dismissProgress();

                // The reply is stored as text under WEB_CONTENT so WebviewFragment can read it
                // from the same Bundle.
                getArguments().putString("WEB_CONTENT", result.toString());
                // The form was left while the payment was requested: there is no screen to show.
                if (getActivity() == null) return;

                // Replaces the whole activity content and adds the change to the back stack, so
                // Back returns to this form.
                getActivity().getFragmentManager()
                        .beginTransaction()
                        .addToBackStack(WebviewFragment.class.getName())
                        .replace(android.R.id.content, WebviewFragment.newInstance(getArguments()))
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .commit();
            }

            @Override
            public void onFail(Object result) {
                // Only the dialog is closed; the user gets no message and can press Pay again.
                Utils.getInstance().dismissProgress();
            }
        });


    }

    /**
     * Downloads the bank list, turns the HTML reply into one name per line, caches it in banks and
     * attaches it to the bank field as suggestions.
     */
    private void fetchMsianBanks() {

        RestApiImpl restApi = new RestApiImpl(getActivity(), getArguments().getBoolean("mp_secure_mode_enabled", false));

        String gateWayUrl = "https://www.gateway.example/resources/misc/get_mybank.php";

        restApi.callToApi(ApiType.GET_BANKS, gateWayUrl, getArguments(), new ResultCallback<Object>() {
            @Override
            public void onSuccess(final Object result) {

                // Html.fromHtml turns line-break tags into newlines before the split: "Bank
                // A<br>Bank B" becomes "Bank A\nBank B", then ["Bank A", "Bank B"]. Java's split
                // drops trailing empty strings, so a final newline adds no blank entry.
                banks = Html.fromHtml(result.toString()).toString().split("\\n");

                ArrayAdapter bankAdapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, banks);
                etBank.setAdapter(bankAdapter);
            }
            // On failure banks stays null, so the next onCreateView tries the download again.
            @Override
            public void onFail(Object result) {
            }
        });
    }

    /**
     * CreditCardNoTokenFragment
     * ScrollView
     * \- LinearLayout
     * \-- LinearLayout - Order ID
     * |\- TextView
     * |\- EditText (id: tvOrderId)
     * |
     * \-- View
     * \-- LinearLayout -Amount
     * |\- TextView (id: tvCurrency)
     * |\- TextView (id: tvAmount)
     * |
     * \-- View
     * \-- CreditCardEditText (id: etCreditNumber)
     * |
     * \-- View
     * \-- LinearLayout - CVV and Expiry Date
     * |\- EditText (id: etCVV)
     * |\- View
     * |\- ClickToSelectEditText (id: etMonth)
     * |\- View
     * |\- ClickToSelectEditText (id: etYear)
     * |
     * \-- View
     * \-- AutoCompleteTextView (id: etCountry)
     * |
     * \-- View
     * \-- AutoCompleteTextView (id: etBank)
     * |
     * \-- View
     * \-- Button (id: btnPay)
     *
     * @return ScrollView - your main layout, or null if it could not be built
     */
    View initView() {
        // CreditCardNoTokenFragment
        ScrollView scrollView = null;
        // getResources() throws IllegalStateException when the fragment has no activity; the catch
        // then returns null instead of a half-built layout.
        try {
            scrollView = new ScrollView(getActivity());
            scrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            // From Lollipop on, the top padding is the action bar height so the form starts below
            // the bar, with 16dp on the other sides; older versions get 16dp on all four.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TypedValue tv = new TypedValue();
                int actionBarHeight = 0;
                // If the theme does not define actionBarSize, the top padding stays 0.
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

                scrollView.setPadding(ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()),
                        actionBarHeight,
                        ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()),
                        ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()));

            } else {
                ViewUtil.setPadding(scrollView, PADDING_DIP, PADDING_DIP, PADDING_DIP, PADDING_DIP);
            }
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // ScrollView
            // \- LinearLayout
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ViewUtil.setPadding(linearLayout, "0dp", "10dp", "0dp", "0dp");

            LinearLayout orderLayout = new LinearLayout(getActivity());
            orderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            orderLayout.setOrientation(LinearLayout.HORIZONTAL);
            ViewUtil.setPadding(orderLayout, "10dp", "0dp", "10dp", "0dp");
            orderLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - Order ID
            // |\- TextView
            TextView tvOrderIdTextView = new TextView(getActivity());
            tvOrderIdTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvOrderIdTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            tvOrderIdTextView.setBackgroundColor(getResources().getColor(android.R.color.white));
            tvOrderIdTextView.setTextColor(Appearance.TEXT_COLOR_LABEL);
            tvOrderIdTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvOrderIdTextView.setText("ORDER ID");
            orderLayout.addView(tvOrderIdTextView);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - Order ID
            // |\- EditText (id: tvOrderId)
            tvOrderId = new EditText(getActivity());
            tvOrderId.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            tvOrderId.setHint("ORDER ID");
            // Disabled so the order id can be displayed in an EditText but not edited.
            tvOrderId.setEnabled(false);
            tvOrderId.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            tvOrderId.setBackgroundColor(getResources().getColor(android.R.color.white));
            tvOrderId.setTextColor(Appearance.TEXT_COLOR_LABEL);
            tvOrderId.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            orderLayout.addView(tvOrderId);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - Order ID
            linearLayout.addView(orderLayout);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - Order ID
            // \-- View
            linearLayout.addView(ViewUtil.addDivider(getActivity()));
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout -Amount
            LinearLayout amountLayout = new LinearLayout(getActivity());
            amountLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            amountLayout.setOrientation(LinearLayout.VERTICAL);
            ViewUtil.setPadding(amountLayout, "10dp", "0dp", "0dp", "0dp");
            amountLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout -Amount
            // |\- TextView (id: tvCurrency)
            tvCurrency = new TextView(getActivity());
            tvCurrency.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvCurrency.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            tvCurrency.setBackgroundColor(getResources().getColor(android.R.color.white));
            tvCurrency.setTextColor(Appearance.TEXT_COLOR_LABEL);
            tvCurrency.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Placeholder only; onCreateView overwrites it with the "mp_currency" argument.
            tvCurrency.setText("MYR");
            amountLayout.addView(tvCurrency);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout -Amount
            // |\- TextView (id: tvAmount)
            tvAmount = new TextView(getActivity());
            tvAmount.setHint("AMOUNT");
            tvAmount.setGravity(Gravity.CENTER);
            tvAmount.setBackgroundColor(getResources().getColor(android.R.color.white));
            tvAmount.setTextColor(Appearance.TEXT_COLOR_LABEL);
            // Without a unit, setTextSize uses scaled pixels, so 48 follows the user's font-size
            // setting.
            tvAmount.setTextSize(48);
            tvAmount.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(tvAmount, "20dp", "10dp", "20dp", "10dp");
            amountLayout.addView(tvAmount);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout -Amount
            linearLayout.addView(amountLayout);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout -Amount
            // \-- View
            linearLayout.addView(ViewUtil.addDivider(getActivity()));
            // ScrollView
            // \- LinearLayout
            // \-- CreditCardEditText (id: etCreditNumber)
            etCreditNumber = new CreditCardEditText(getActivity());
            etCreditNumber.setHint("CARD NUMBER");
            // Caps the card field at 19 characters.
            etCreditNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
            etCreditNumber.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            etCreditNumber.setBackgroundColor(getResources().getColor(android.R.color.white));
            etCreditNumber.setTextColor(Appearance.TEXT_COLOR_LABEL);
            etCreditNumber.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            etCreditNumber.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(etCreditNumber, "20dp", "10dp", "20dp", "10dp");
            linearLayout.addView(etCreditNumber);
            // ScrollView
            // \- LinearLayout
            // \-- CreditCardEditText (id: etCreditNumber)
            // \-- View
            linearLayout.addView(ViewUtil.addDivider(getActivity()));
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - CVV and Expiry Date
            LinearLayout horizontalLayout = new LinearLayout(getActivity());
            horizontalLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - CVV and Expiry Date
            // |\- EditText (id: etCVV)
            etCVV = new EditText(getActivity());
            etCVV.setHint("CVV");
            // At most four characters, entered with a numeric keyboard.
            etCVV.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            etCVV.setInputType(InputType.TYPE_CLASS_NUMBER);
            etCVV.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            etCVV.setBackgroundColor(getResources().getColor(android.R.color.white));
            etCVV.setTextColor(Appearance.TEXT_COLOR_LABEL);
            etCVV.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            // Width 0 with weight 1 lets the row share its width by weight; this one params object
            // is reused for month and year, so all three fields get equal shares beside the
            // dividers.
            LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            etCVV.setLayoutParams(horizontalParams);
            horizontalLayout.addView(etCVV);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - CVV and Expiry Date
            // |\- ClickToSelectEditText (id: etMonth)
            etMonth = new ClickToSelectEditText<>(getActivity());
            etMonth.setHint("MONTH");
            etMonth.setLayoutParams(horizontalParams);
            etMonth.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            etMonth.setBackgroundColor(getResources().getColor(android.R.color.white));
            etMonth.setTextColor(Appearance.TEXT_COLOR_LABEL);
            etMonth.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - CVV and Expiry Date
            // |\- View
            horizontalLayout.addView(ViewUtil.addHorizontalDivider(getActivity()));
            horizontalLayout.addView(etMonth);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - CVV and Expiry Date
            // |\- ClickToSelectEditText (id: etYear)
            etYear = new ClickToSelectEditText<>(getActivity());
            etYear.setHint("YEAR");
            etYear.setLayoutParams(horizontalParams);
            etYear.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            etYear.setBackgroundColor(getResources().getColor(android.R.color.white));
            etYear.setTextColor(Appearance.TEXT_COLOR_LABEL);
            etYear.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - CVV and Expiry Date
            // |\- View
            horizontalLayout.addView(ViewUtil.addHorizontalDivider(getActivity()));
            horizontalLayout.addView(etYear);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - CVV and Expiry Date
            linearLayout.addView(horizontalLayout);
            // ScrollView
            // \- LinearLayout
            // \-- LinearLayout - CVV and Expiry Date
            // \-- View
            linearLayout.addView(ViewUtil.addDivider(getActivity()));
            // ScrollView
            // \- LinearLayout
            // \-- AutoCompleteTextView (id: etCountry)
            etCountry = new AutoCompleteTextView(getActivity(), null, android.R.attr.autoCompleteTextViewStyle);
            etCountry.setHint("COUNTRY");
            etCountry.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            etCountry.setBackgroundColor(getResources().getColor(android.R.color.white));
            etCountry.setTextColor(Appearance.TEXT_COLOR_LABEL);
            etCountry.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            etCountry.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(etCountry, "20dp", "10dp", "20dp", "10dp");
            linearLayout.addView(etCountry);
            // ScrollView
            // \- LinearLayout
            // \-- AutoCompleteTextView (id: etCountry)
            // \-- View
            linearLayout.addView(ViewUtil.addDivider(getActivity()));
            // ScrollView
            // \- LinearLayout
            // \-- AutoCompleteTextView (id: etBank)
            etBank = new AutoCompleteTextView(getActivity(), null, android.R.attr.autoCompleteTextViewStyle);
            etBank.setHint("BANK");
            etBank.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            etBank.setBackgroundColor(getResources().getColor(android.R.color.white));
            etBank.setTextColor(Appearance.TEXT_COLOR_LABEL);
            etBank.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            etBank.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(etBank, "20dp", "10dp", "20dp", "10dp");
            linearLayout.addView(etBank);
            // ScrollView
            // \- LinearLayout
            // \-- AutoCompleteTextView (id: etBank)
            // \-- View
            linearLayout.addView(ViewUtil.addDivider(getActivity(), "8dp"));
            // ScrollView
            // \- LinearLayout
            // \-- Button (id: btnPay)
            btnPay = new Button(getActivity());
            btnPay.setText("PAY");
            btnPay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(btnPay, "20dp", "10dp", "20dp", "10dp");

            // Bundle.getInt returns 0 for a missing key, so the default style is used only when a
            // caller stores -1 for either color; missing keys pass 0 as the color.
            int normalColor = getArguments().getInt("mp_button_normal_color");
            int pressedColor = getArguments().getInt("mp_button_pressed_color");

            if (normalColor == -1 || pressedColor == -1) {
                ViewUtil.styleAsWelreNexButton(btnPay, getActivity());
            } else {
                ViewUtil.styleAsWelreNexButton(btnPay, getActivity(), new int[]{normalColor, pressedColor});
            }

            btnPay.setTextSize(16);
            linearLayout.addView(btnPay);

            scrollView.addView(linearLayout);

        } catch (IllegalStateException e) {
            scrollView = null;
        }
        // return scrollview
        return scrollView;
    }

    /**
     * Wraps a plain label so month and year strings can be given to ClickToSelectEditText, which
     * takes Listable items; the label is what ends up as the field's text.
     */
    class Item implements Listable {
        String label;

        public Item(String label) {
            this.label = label;
        }

        @Override
        public String getLabel() {
            return label;
        }
    }
}
