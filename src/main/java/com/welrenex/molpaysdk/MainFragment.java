/*
 * Shows a payment summary screen built in code and sends the user on to the next payment step.
 * newInstance stores the caller's arguments Bundle, which is the shared state. populateData fills
 * the order, amount, bill and currency views from it and, for any channel code other than null or
 * "multi", calls getChannel to preselect that channel and show its logo. PROCEED then either opens
 * the preselected channel through openChannelPage or shows the channel list, and card channels
 * pass through checkToken to a card screen. Each step replaces android.R.id.content, adds a
 * back-stack entry and passes the arguments on.
 */
package com.welrenex.molpaysdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.net.ApiType;
import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.ui.Appearance;
import com.welrenex.molpaysdk.ui.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    /**
     * Logo display settings shared by every instance and rebuilt on each newInstance call;
     * getChannel passes them to ImageLoader.
     */
    private static DisplayImageOptions options;
    /**
     * Side and bottom padding of the scroll view, turned into pixels by ViewUtil in initView.
     */
    private String PADDING_DIP = "16dp";
    private TextView amountEdit;
    /**
     * Set by getChannel when a fetched entry's maskname equals the requested code. While it is
     * null, PROCEED opens the channel list instead of a channel page.
     */
    private ChannelContent.ChannelItem preselectedChannel;
    private TextView currencyTextView;
    private ImageView imageViewChannel;
    private EditText descriptionEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText nameEdit;
    private EditText orderIdEdit;
    private Button btnProceed;

    /**
     * Stores args as the fragment's arguments; every later step reads and writes that Bundle
     * through getArguments.
     */
    public static MainFragment newInstance(Bundle args) {
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, and EXACTLY_STRETCHED
        // scales the logo to the view's size.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the soft keyboard closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initView must run first, because populateData and the two listeners below use the views
        // and the button it creates.
        View view = initView();
        populateData(getArguments());
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = getArguments();
                // Only with editing enabled are the typed bill fields written into the arguments.
                // They overwrite the caller's values before the next screen receives the Bundle.
                if (data.getBoolean(PConstants.MP_EDITING_ENABLED, false)) {
                    data.putString(PConstants.MP_BILL_NAME, nameEdit.getText().toString());
                    data.putString(PConstants.MP_BILL_MOBILE, phoneEdit.getText().toString());
                    data.putString(PConstants.MP_BILL_EMAIL, emailEdit.getText().toString());
                    data.putString(PConstants.MP_BILL_DESCRIPTION, descriptionEdit.getText().toString());
                }

                // preselectedChannel is set only after the GET_CHANNELS response arrives. A tap
                // before then, or when no entry matched, goes to the channel list.
                if (preselectedChannel != null) {
                    openChannelPage(preselectedChannel);
                } else {
                    FragmentManager fm = getActivity().getFragmentManager();
                    // The back-stack entry lets Back return to this summary screen.
                    fm.beginTransaction().
                            addToBackStack(ChannelListFragment.class.getName()).
                            replace(
                                    android.R.id.content,
                                    ChannelListFragment.newInstance(data)).
                            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                            commit();
                }


            }
        });

        imageViewChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arguments are read at tap time, so bill values already written by a PROCEED
                // tap are included.
                Bundle data = getArguments();
                // The logo reacts only when channel editing is stored as true; a missing key or
                // false makes the tap do nothing.
                boolean channelIdEditable = data.containsKey("mp_channel_editing") ? data.getBoolean(PConstants.MP_CHANNEL_EDITING) : false;
                if (channelIdEditable) {
                    FragmentManager fm = getActivity().getFragmentManager();
                    fm.beginTransaction().
                            addToBackStack(ChannelListFragment.class.getName()).
                            replace(
                                    android.R.id.content,
                                    ChannelListFragment.newInstance(data)).
                            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                            commit();
                }

            }
        });
        return view;
    }

    /**
     * Fetches the channel list (GET_CHANNELS) and rebuilds ChannelContent.ITEMS. The entry
     * matching channelCode is marked selected and its logo is shown. A failed request shows an
     * alert that ends the activity.
     */
    void getChannel(final String channelCode) {
        // Secure mode is read by its literal key, the same string as MP_SECURE_MODE_ENABLED.
        // Bundle.getBoolean gives false for a missing key.
        RestApiImpl restApi = new RestApiImpl(getActivity(), getArguments().getBoolean("mp_secure_mode_enabled"));
        restApi.callToApi(ApiType.GET_CHANNELS, "https://www.onlinepayment.com.my/WelreNex/API/InternalUsed/index.php?mod=mobile&opt=Payment/GetAvailableChannelById", getArguments(),
                new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // The response text must parse as a JSON object. An array or plain
                            // text throws and ends in onFail.
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // Clearing first stops a repeated fetch from appending duplicate
                            // entries to the shared list.
                            ChannelContent.ITEMS.clear();
                            // result, title, maskname and logo_url are required. If any is
                            // missing, the exception stops the loop, ITEMS is emptied again and
                            // the failure is shown as a failed call's is.
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                String channel = jsonObj.getString("title");
                                String code = jsonObj.getString("maskname");
                                String logoUrl = jsonObj.getString("logo_url");
                                String minAmt = "0";
                                // isNull is true both for an absent key and for a JSON null, so
                                // either case leaves minAmt at "0".
                                if (!jsonObj.isNull("minAmt"))
                                    minAmt = jsonObj.getString("minAmt");
                                String jscf = "";
                                // jscf is kept as the array's JSON text, so ["a","b"] is stored as
                                // that string. It stays "" when the key is absent.
                                if (jsonObj.has("jscf"))
                                    jscf = jsonObj.getJSONArray("jscf").toString();

                                ChannelContent.addItem(new ChannelContent.ChannelItem(channel, logoUrl, code, minAmt, jscf, false));
                                // If several entries share the code, each one is marked selected,
                                // but the last becomes preselectedChannel and supplies the logo.
                                if (code.equals(channelCode)) {
                                    preselectedChannel = ChannelContent.ITEMS.get(ChannelContent.ITEMS.size() - 1);
                                    ChannelContent.ITEMS.get(ChannelContent.ITEMS.size() - 1).setSelected(true);
                                    // The logo appears only at this point, because initView
                                    // creates the image view as GONE.
                                    ImageLoader.getInstance().displayImage(preselectedChannel.url, imageViewChannel, options);
                                    imageViewChannel.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            ChannelContent.ITEMS.clear();
                            onFail(result);
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        // These defaults are shown when the response is not JSON or does not carry
                        // a false status.
                        String title = "Error";
                        String message = "Something went wrong, Please try again later";
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // Example: {"status":false,"result":{"code":"E12","message":"Bad
                            // merchant"}} gives the title "Error E12" and that message. A missing
                            // status or result throws, is caught, and the defaults stay.
                            if (json.getBoolean("status") == false) {
                                JSONObject jsonResult = json.getJSONObject("result");
                                title += " " + jsonResult.getString("code");
                                message = jsonResult.getString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Utils.getInstance().showAlert(getActivity(), title, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The calling activity receives RESULT_CANCELED for this failure.
                                getActivity().setResult(Activity.RESULT_CANCELED);
                                getActivity().finish();
                            }
                        });
                    }
                });

    }

    /**
     * Stores the chosen channel under "mp_channel" (the same key as MP_CHANNEL) in the shared
     * arguments. "credit" and "credit3" go through the card token check. Every other channel posts
     * a B3 request and shows the returned page in a web view.
     */
    void openChannelPage(ChannelContent.ChannelItem item) {
        getArguments().putString("mp_channel", item.maskName);
        if (item.jscf != null && !item.jscf.isEmpty())
            getArguments().putString("jscf", item.jscf);
        // The comparisons are exact and case-sensitive, so only these two codes reach checkToken.
        if ("credit".equals(item.maskName) || "credit3".equals(item.maskName))
            checkToken();
        else {
            // Both callbacks dismiss the progress dialog. On failure nothing else happens and the
            // user stays on this screen.
            Utils.getInstance().showProgress(getActivity());
            RestApiImpl restApi = new RestApiImpl(getActivity(), getArguments().getBoolean("mp_secure_mode_enabled"));
            restApi.callToApi(ApiType.B3, "https://www.onlinepayment.com.my/WelreNex/API/mobile_new/index.php", getArguments(),
                    new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            Utils.getInstance().dismissProgress();
                            // The raw response body travels in the arguments so that
                            // WebviewFragment can display it.
                            getArguments().putString("WEB_CONTENT", result.toString());
                            getActivity().getFragmentManager().beginTransaction()
                                    .addToBackStack(WebviewFragment.class.getName())
                                    .replace(android.R.id.content,
                                            WebviewFragment.newInstance(getArguments()))
                                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                    .commit();
                        }

                        @Override
                        public void onFail(Object result) {
                            Utils.getInstance().dismissProgress();
                        }
                    });

        }
    }

    /**
     * CHECK_TOKEN. On success the response goes to CreditCardFragment under CC_LIST. Any failure
     * opens CreditCardNoTokenFragment with the same arguments, so the flow always moves on to a
     * card screen.
     */
    public void checkToken() {
        // No progress dialog is shown on this path, unlike the B3 request in openChannelPage.
        RestApiImpl restApi = new RestApiImpl(getActivity(), getArguments().getBoolean("mp_secure_mode_enabled"));
        restApi.callToApi(ApiType.CHECK_TOKEN, "https://www.onlinepayment.com.my/WelreNex/API/chips/index.php", getArguments(),
                new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // Back was pressed while the check ran: the payment screen is gone.
                        if (getActivity() == null) return;
                        Bundle args = getArguments();
                        // CC_LIST carries the raw response text to CreditCardFragment.
                        args.putString("CC_LIST", result.toString());
                        getActivity().getFragmentManager().beginTransaction()
                                .addToBackStack(CreditCardFragment.class.getSimpleName())
                                .replace(android.R.id.content,
                                        CreditCardFragment.newInstance(args))
                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                .commit();

                    }

                    @Override
                    public void onFail(Object result) {
                        if (getActivity() == null) return;
                        getActivity().getFragmentManager().beginTransaction()
                                        .addToBackStack(CreditCardNoTokenFragment.class.getSimpleName())
                                        .replace(android.R.id.content, CreditCardNoTokenFragment.newInstance(getArguments()))
                                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                        .commit();
                    }
                });
    }

    /**
     * Builds the layout in code: a padded ScrollView holding one vertical column of the order ID
     * row, currency and amount, name, email, mobile, description, the hidden channel logo and
     * PROCEED, with a divider after each. It assigns every view field the other methods use, so it
     * must run before populateData. Any exception while building makes it return null.
     */
    View initView() {
        ScrollView scrollView = null;
        try {


            scrollView = new ScrollView(getActivity());

            // From Lollipop on, the top padding is the theme's action bar height instead of 16dp.
            // For example, a 56dp bar on a screen of density 2.0 gives 112px. If the attribute
            // does not resolve, the top padding is 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Keep the content clear of the action bar
                TypedValue tv = new TypedValue();
                int actionBarHeight = 0;
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                scrollView.setPadding(ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()),
                        actionBarHeight,
                        ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()),
                        ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()));
            } else
                ViewUtil.setPadding(scrollView, PADDING_DIP, PADDING_DIP, PADDING_DIP, PADDING_DIP);
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ViewUtil.setPadding(linearLayout, "0dp", "10dp", "0dp", "0dp");

            // Order ID row, with the label on the left and the read-only value aligned to the
            // right.
            LinearLayout orderLayout = new LinearLayout(getActivity());
            orderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            orderLayout.setOrientation(LinearLayout.HORIZONTAL);
            ViewUtil.setPadding(orderLayout, "10dp", "0dp", "0dp", "0dp");
            orderLayout.setBackgroundColor(getResources().getColor(android.R.color.white));

            TextView orderIdTextView = new TextView(getActivity());
            orderIdTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            orderIdTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            orderIdTextView.setBackgroundColor(getResources().getColor(android.R.color.white));
            orderIdTextView.setTextColor(Appearance.TEXT_COLOR_LABEL);
            orderIdTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            orderIdTextView.setText("ORDER ID");
            orderLayout.addView(orderIdTextView);

            orderIdEdit = new EditText(getActivity());
            orderIdEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            orderIdEdit.setHint("ORDER ID");
            orderIdEdit.setEnabled(false);
            orderIdEdit.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            orderIdEdit.setBackgroundColor(getResources().getColor(android.R.color.white));
            orderIdEdit.setTextColor(Appearance.TEXT_COLOR_LABEL);
            orderIdEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(orderIdEdit, "20dp", "10dp", "20dp", "10dp");
            orderLayout.addView(orderIdEdit);
            linearLayout.addView(orderLayout);
            linearLayout.addView(ViewUtil.addDivider(getActivity()));

            // Currency label above the amount. populateData fills both from the arguments, so
            // "MYR" shows only until then.
            LinearLayout amountLayout = new LinearLayout(getActivity());
            amountLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            amountLayout.setOrientation(LinearLayout.VERTICAL);
            ViewUtil.setPadding(amountLayout, "10dp", "0dp", "0dp", "0dp");
            amountLayout.setBackgroundColor(getResources().getColor(android.R.color.white));

            currencyTextView = new TextView(getActivity());
            currencyTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            currencyTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            currencyTextView.setBackgroundColor(getResources().getColor(android.R.color.white));
            currencyTextView.setTextColor(Appearance.TEXT_COLOR_LABEL);
            currencyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            currencyTextView.setText("MYR");
            amountLayout.addView(currencyTextView);

            amountEdit = new EditText(getActivity());
            amountEdit.setHint("AMOUNT");
            amountEdit.setGravity(Gravity.CENTER);
            amountEdit.setBackgroundColor(getResources().getColor(android.R.color.white));
            amountEdit.setTextColor(Appearance.TEXT_COLOR_LABEL);
            // The size is in sp, the TextView default unit, which makes the amount the largest
            // text on the screen.
            amountEdit.setTextSize(48);
            amountEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(amountEdit, "20dp", "10dp", "20dp", "10dp");
            amountLayout.addView(amountEdit);
            linearLayout.addView(amountLayout);
            linearLayout.addView(ViewUtil.addDivider(getActivity()));

            // The name, email, mobile and description fields are locked below unless editing is
            // enabled.
            nameEdit = new EditText(getActivity());
            nameEdit.setHint("NAME");
            nameEdit.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            nameEdit.setBackgroundColor(getResources().getColor(android.R.color.white));
            nameEdit.setTextColor(Appearance.TEXT_COLOR_LABEL);
            nameEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(nameEdit, "20dp", "10dp", "20dp", "10dp");
            linearLayout.addView(nameEdit);
            linearLayout.addView(ViewUtil.addDivider(getActivity()));

            emailEdit = new EditText(getActivity());
            emailEdit.setHint("EMAIL");
            emailEdit.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            emailEdit.setBackgroundColor(getResources().getColor(android.R.color.white));
            emailEdit.setTextColor(Appearance.TEXT_COLOR_LABEL);
            emailEdit.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            emailEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(emailEdit, "20dp", "10dp", "20dp", "10dp");
            linearLayout.addView(emailEdit);
            linearLayout.addView(ViewUtil.addDivider(getActivity()));

            phoneEdit = new EditText(getActivity());
            phoneEdit.setHint("MOBILE NUMBER");
            phoneEdit.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            phoneEdit.setBackgroundColor(getResources().getColor(android.R.color.white));
            phoneEdit.setTextColor(Appearance.TEXT_COLOR_LABEL);
            phoneEdit.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            phoneEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(phoneEdit, "20dp", "10dp", "20dp", "10dp");
            linearLayout.addView(phoneEdit);
            linearLayout.addView(ViewUtil.addDivider(getActivity()));

            descriptionEdit = new EditText(getActivity());
            descriptionEdit.setHint("DESCRIPTION");
            descriptionEdit.setTextAppearance(getActivity(), android.R.style.TextAppearance_Widget_TextView);
            descriptionEdit.setBackgroundColor(getResources().getColor(android.R.color.white));
            descriptionEdit.setTextColor(Appearance.TEXT_COLOR_LABEL);
            descriptionEdit.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
            descriptionEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(descriptionEdit, "20dp", "10dp", "20dp", "10dp");
            linearLayout.addView(descriptionEdit);
            linearLayout.addView(ViewUtil.addDivider(getActivity()));

            // Stays GONE until getChannel finds the requested channel. The minimum height is 36dp
            // and the maximum 48dp, converted to pixels.
            imageViewChannel = new ImageView(getActivity());
            imageViewChannel.setVisibility(View.GONE);
            imageViewChannel.setBackgroundColor(getResources().getColor(android.R.color.white));
            imageViewChannel.setMinimumHeight(ViewUtil.typedDimensionValueToPixelsInt("36dp", getActivity()));
            imageViewChannel.setMaxHeight(ViewUtil.typedDimensionValueToPixelsInt("48dp", getActivity()));
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageViewParams.gravity = Gravity.CENTER;
            imageViewChannel.setLayoutParams(imageViewParams);
            ViewUtil.setPadding(imageViewChannel, "20dp", "4dp", "20dp", "4dp");
            linearLayout.addView(imageViewChannel);
            linearLayout.addView(ViewUtil.addDivider(getActivity(), "8dp"));

            btnProceed = new Button(getActivity());
            btnProceed.setText("PROCEED");
            btnProceed.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtil.setMargins(btnProceed, "20dp", "10dp", "20dp", "10dp");
            // Bundle.getInt returns 0 for a missing key, so only a stored -1 in either key selects
            // the default style. Otherwise both values are used as the normal and pressed colors.
            int normalColor = getArguments().getInt(PConstants.MP_BUTTON_NORMAL_COLOR);
            int pressedColor = getArguments().getInt(PConstants.MP_BUTTON_PRESSED_COLOR);
            if (normalColor != -1 && pressedColor != -1)
                ViewUtil.styleAsWelreNexButton(btnProceed, getActivity(), new int[]{normalColor, pressedColor});
            else
                ViewUtil.styleAsWelreNexButton(btnProceed, getActivity());
            btnProceed.setTextSize(16);
            linearLayout.addView(btnProceed);


            scrollView.addView(linearLayout);

            // A missing flag counts as false and locks the bill fields.
            boolean editingEnabled = getArguments().getBoolean(PConstants.MP_EDITING_ENABLED, false);
            if (!editingEnabled) {
                nameEdit.setEnabled(false);
                phoneEdit.setEnabled(false);
                emailEdit.setEnabled(false);
                descriptionEdit.setEnabled(false);
            }

            // Order ID and amount are read-only in every case.
            orderIdEdit.setEnabled(false);
            amountEdit.setEnabled(false);

        } catch (Exception e) {
            scrollView = null;
        }

        return scrollView;
    }

    /**
     * Copies the arguments into the views, using "" for any missing key, and then starts the
     * channel fetch. It needs initView to have run first.
     */
    void populateData(Bundle data) {
        orderIdEdit.setText(data.containsKey(PConstants.MP_ORDER_ID) ? data.getString(PConstants.MP_ORDER_ID) : "");
        amountEdit.setText(data.containsKey(PConstants.MP_AMOUNT) ? data.getString(PConstants.MP_AMOUNT) : "");
        nameEdit.setText(data.containsKey(PConstants.MP_BILL_NAME) ? data.getString(PConstants.MP_BILL_NAME) : "");
        emailEdit.setText(data.containsKey(PConstants.MP_BILL_EMAIL) ? data.getString(PConstants.MP_BILL_EMAIL) : "");
        phoneEdit.setText(data.containsKey(PConstants.MP_BILL_MOBILE) ? data.getString(PConstants.MP_BILL_MOBILE) : "");
        descriptionEdit.setText(data.containsKey(PConstants.MP_BILL_DESCRIPTION) ? data.getString(PConstants.MP_BILL_DESCRIPTION) : "");
        currencyTextView.setText(data.containsKey(PConstants.MP_CURRENCY) ? data.getString(PConstants.MP_CURRENCY) : "");
        // A missing key gives "", which still starts a fetch. "multi" or a stored null skips the
        // fetch and leaves the choice to the channel list.
        String channelCode = data.containsKey(PConstants.MP_CHANNEL) ? data.getString(PConstants.MP_CHANNEL) : "";
        if (channelCode != null && !"multi".equals(channelCode))
            getChannel(channelCode);
    }

}
