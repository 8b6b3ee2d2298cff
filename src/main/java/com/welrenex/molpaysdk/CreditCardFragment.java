/*
 * Every payment screen shares one arguments Bundle, so the token and CVV written here travel with
 * it to the B3 request and to the later screens. Pay stores the request's reply as WEB_CONTENT
 * before handing the same Bundle to WebviewFragment. Using another card first removes any stored
 * token, then replaces this screen with CreditCardNoTokenFragment on the back stack.
 */
package com.welrenex.molpaysdk;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.welrenex.molpaysdk.net.ApiType;
import com.welrenex.molpaysdk.net.RestApi;
import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.ui.Appearance;
import com.welrenex.molpaysdk.ui.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card payment with a saved card: lists the cards of the CC_LIST response, and pays with the
 * chosen card's token and the CVV typed (a B3 request, then WebviewFragment). Another card goes on
 * to CreditCardNoTokenFragment.
 */
public class CreditCardFragment extends Fragment {
    private static final String PADDING_DIP = "16dp";
    private RadioGroup cardGroup;
    private EditText etCVV;
    /**
     * The cards in CC_LIST order; a radio button's id minus one is its index here.
     */
    private JSONArray cards;

    public static CreditCardFragment newInstance(Bundle args) {
        CreditCardFragment fragment = new CreditCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // A missing or malformed list leaves no cards instead of failing the screen, and Pay
            // then asks for a card to be selected.
            cards = new JSONObject(getArguments().getString(Constants.Params.CC_LIST))
                    .getJSONArray(Constants.JSON.RESULT);
        } catch (JSONException | NullPointerException e) {
            cards = new JSONArray();
        }

        ScrollView scrollView = new ScrollView(getActivity());
        // Keep the content clear of the action bar
        TypedValue tv = new TypedValue();
        // Stays 0 when the theme gives no action bar size, leaving the top without padding.
        int actionBarHeight = 0;
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        scrollView.setPadding(ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()),
                actionBarHeight,
                ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()),
                ViewUtil.typedDimensionValueToPixelsInt(PADDING_DIP, getActivity()));

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Appearance.DEFAULT_BACKGROUND_COLOR);

        cardGroup = new RadioGroup(getActivity());
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            RadioButton cardButton = new RadioButton(getActivity());
            // Ids start at 1, so the RadioGroup's -1 for "none checked" never matches a card; card
            // i gets id i+1, so the third card (index 2) has id 3.
            cardButton.setId(i + 1);
            cardButton.setTextColor(Appearance.TEXT_COLOR_LABEL);
            cardButton.setText(card.optString(Constants.JSON.CARD_NUMBER) + "   "
                    + card.optString(Constants.JSON.EXPDATE) + "   " + card.optString(Constants.JSON.BANK_NAME));
            cardGroup.addView(cardButton);
        }
        if (cards.length() > 0) {
            // Checks the first card, whose id is 1.
            cardGroup.check(1);
        }
        ViewUtil.setPadding(cardGroup, "10dp", "10dp", "10dp", "10dp");
        linearLayout.addView(cardGroup);
        linearLayout.addView(ViewUtil.addDivider(getActivity()));

        etCVV = new EditText(getActivity());
        etCVV.setHint("CVV");
        // At most four digits can be typed; the click only checks that the field is not empty.
        etCVV.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        etCVV.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCVV.setTextColor(Appearance.TEXT_COLOR_LABEL);
        etCVV.setHintTextColor(Appearance.TEXT_COLOR_LIGHT);
        linearLayout.addView(etCVV);
        linearLayout.addView(ViewUtil.addDivider(getActivity(), "8dp"));

        Button btnPay = addButton(linearLayout, "PAY");
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checked = cardGroup.getCheckedRadioButtonId();
                // -1 means no card is checked, which is the case when the list is empty because
                // the first card is checked otherwise.
                if (checked <= 0) {
                    Utils.getInstance().showAlert(getActivity(), "Error", "Please select a card", null);
                    return;
                }
                if (etCVV.getText().toString().trim().isEmpty()) {
                    etCVV.setError("This field is required");
                    return;
                }
                // Turns the id back into the card's index (id 3 is index 2) and writes that card's
                // token into the shared arguments, which the B3 request sends.
                getArguments().putString(Constants.Params.CC_TOKEN,
                        cards.optJSONObject(checked - 1).optString(Constants.JSON.TOKEN));
                getArguments().putString(Constants.Params.CC_CVV, etCVV.getText().toString().trim());
                payNow();
            }
        });
        Button btnOtherCard = addButton(linearLayout, "USE ANOTHER CARD");
        btnOtherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes a token an earlier Pay may have left, so the next screen's arguments
                // carry no saved card.
                getArguments().remove(Constants.Params.CC_TOKEN);
                // Added to the back stack, so Back returns to this card list.
                getActivity().getFragmentManager().beginTransaction()
                        .addToBackStack(CreditCardNoTokenFragment.class.getSimpleName())
                        .replace(android.R.id.content, CreditCardNoTokenFragment.newInstance(getArguments()))
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .commit();
            }
        });

        scrollView.addView(linearLayout);
        return scrollView;
    }

    /**
     * Adds a full-width styled button to parent and returns it, so the caller can attach its
     * listener.
     */
    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewUtil.setMargins(button, "20dp", "10dp", "20dp", "10dp");
        ViewUtil.styleAsWelreNexButton(button, getActivity());
        parent.addView(button);
        return button;
    }

    private void payNow() {
        // The progress stays up until either callback dismisses it.
        Utils.getInstance().showProgress(getActivity());
        // An absent mp_secure_mode_enabled argument reads as false.
        RestApiImpl restApi = new RestApiImpl(getActivity(), getArguments().getBoolean("mp_secure_mode_enabled"));
        // The whole arguments Bundle is the request's input, including the token and CVV stored
        // just before.
        restApi.callToApi(ApiType.B3, RestApi.BASE_API_URL, getArguments(), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                Utils.getInstance().dismissProgress();
                // The reply's text is what WebviewFragment receives, through the shared arguments.
                getArguments().putString(Constants.Params.WEB_CONTENT, result.toString());
                // The cards were left while the payment was requested: there is no screen to show.
                if (getActivity() == null) return;
                getActivity().getFragmentManager().beginTransaction()
                        .addToBackStack(WebviewFragment.class.getName())
                        .replace(android.R.id.content, WebviewFragment.newInstance(getArguments()))
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .commit();
            }

            @Override
            public void onFail(Object result) {
                // A failure only hides the progress, leaving this screen up for another try.
                Utils.getInstance().dismissProgress();
            }
        });
    }
}
