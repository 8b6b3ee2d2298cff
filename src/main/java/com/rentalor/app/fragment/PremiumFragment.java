/*
 * Runs a three-step purchase. Buy calls addOrder. onAddOrderSuccess keeps the order id and starts
 * PaymentActivity for a result. onActivityResult sends that result with updateOrder. mOrderId is
 * the only state carried between the steps, while the member and the package are read from the
 * global Constants.USER and Constants.PACKAGE. Every Z1Service call shows the progress bar, and
 * each callback hides it again.
 */
package com.rentalor.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenex.molpaysdk.PConstants;
import com.welrenex.molpaysdk.PaymentActivity;
import com.z1.international.R;
import com.rentalor.app.Constants;
import com.rentalor.app.WebViewActivity;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.api.Z1Service;
import com.rentalor.app.api.Z1ServiceCallback;
import com.rentalor.app.data.User;

import java.util.Locale;

/**
 * The premium package: Buy adds an order, pays it through the payment SDK's activity and sends
 * the payment's result with updateOrder; the refreshed member is kept in Constants.USER.
 */
public class PremiumFragment extends Fragment implements Z1ServiceCallback.AddOrderCallback,
        Z1ServiceCallback.UpdateOrderCallback {
    /**
     * The request code that lets onActivityResult pick out the payment's result.
     */
    private static final int PAYMENT_REQUEST = 3;
    ProgressBar mProgressBar;
    /**
     * Set when addOrder succeeds and read when the payment returns, so updateOrder names the same
     * order the payment was made for.
     */
    int mOrderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_premium, container, false);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        // With no package loaded, the labels keep their layout text.
        if (Constants.PACKAGE != null) {
            ((TextView) contentView.findViewById(R.id.package_name)).setText(Constants.PACKAGE.getName());
            ((TextView) contentView.findViewById(R.id.package_description)).setText(Constants.PACKAGE.getDescription());
            ((TextView) contentView.findViewById(R.id.package_amount)).setText(amount());
        }
        contentView.findViewById(R.id.buyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no member, the click is handled as an expired login, which finishes the
                // activity before any request is made.
                if (Constants.USER == null) {
                    onNoAuthentication();
                    return;
                }
                // This fragment receives addOrder's result through AddOrderCallback.
                Z1Service z1Service = new Z1Service(PremiumFragment.this, VolleySingleton.mRequestQueue);
                z1Service.addOrder(Constants.USER.getUserId(), Constants.USER.getApiKey(), Constants.PACKAGE.getAmount());
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        contentView.findViewById(R.id.refundLink).setOnClickListener(page(WebviewFragment.PAGES.REFUND));
        contentView.findViewById(R.id.tncLink).setOnClickListener(page(WebviewFragment.PAGES.TNC));
        return contentView;
    }

    private static String amount() {
        // Locale.US keeps a dot as the decimal mark whatever the device locale, so 49.9f becomes
        // "49.90". The same string is shown and sent to the payment screen, so the two always
        // agree.
        return String.format(Locale.US, "%.2f", Constants.PACKAGE.getAmount());
    }

    /**
     * Each link gets its own listener. The page goes to WebViewActivity as its enum name under the
     * "page" extra.
     */
    private View.OnClickListener page(final WebviewFragment.PAGES page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("page", page.name());
                startActivity(intent);
            }
        };
    }

    @Override
    public void onAddOrderSuccess(int orderId) {
        mProgressBar.setVisibility(View.GONE);
        // Kept because the payment runs in another activity, and the id is needed again when its
        // result comes back.
        mOrderId = orderId;
        // These mp_* extras become PaymentActivity's arguments Bundle, which all of its screens
        // share.
        Bundle payment = new Bundle();
        payment.putString(PConstants.MP_USERNAME, getString(R.string.mp_username));
        payment.putString(PConstants.MP_PASSWORD, getString(R.string.mp_password));
        payment.putString(PConstants.MP_MERCHANT_ID, getString(R.string.mp_merchant_ID));
        payment.putString(PConstants.MP_APP_NAME, getString(R.string.mp_app_name));
        payment.putString(PConstants.MP_VERIFICATION_KEY, getString(R.string.mp_verification_key));
        // The SDK takes the order id as a string.
        payment.putString(PConstants.MP_ORDER_ID, String.valueOf(orderId));
        payment.putString(PConstants.MP_AMOUNT, amount());
        payment.putString(PConstants.MP_CURRENCY, "MYR");
        payment.putString(PConstants.MP_COUNTRY, "MY");
        payment.putString(PConstants.MP_CHANNEL, "multi");
        // Bill details come from the member, whom the Buy click already required to be non-null.
        payment.putString(PConstants.MP_BILL_NAME, Constants.USER.getName());
        payment.putString(PConstants.MP_BILL_EMAIL, Constants.USER.getEmail());
        payment.putString(PConstants.MP_BILL_MOBILE, Constants.USER.getMobile());
        payment.putString(PConstants.MP_BILL_DESCRIPTION, Constants.PACKAGE.getName());
        // -1 keeps the SDK's own button colours
        payment.putInt(PConstants.MP_BUTTON_NORMAL_COLOR, -1);
        payment.putInt(PConstants.MP_BUTTON_PRESSED_COLOR, -1);
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtras(payment);
        // Started from the fragment, so the result arrives in this fragment's onActivityResult.
        startActivityForResult(intent, PAYMENT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data reaches the server. Backing out of the SDK gives
        // RESULT_CANCELED, so nothing is sent and the order stays as addOrder left it.
        if (requestCode == PAYMENT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            Z1Service z1Service = new Z1Service(this, VolleySingleton.mRequestQueue);
            // Each extra missing from the result is read as null and passed on as null.
            z1Service.updateOrder(Constants.USER.getUserId(), Constants.USER.getApiKey(), String.valueOf(mOrderId),
                    data.getStringExtra(PConstants.MP_TRANSACTION_ID), data.getStringExtra(PConstants.MP_STATUS_CODE),
                    data.getStringExtra(PConstants.MP_ERROR_DESC));
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdateOrderSuccess(String statusCode, User user) {
        mProgressBar.setVisibility(View.GONE);
        // Replaces the global member, so a changed premium flag is seen by every screen that reads
        // Constants.USER.
        Constants.USER = user;
        // Only the exact string "00" counts as success; any other code, null included, reports the
        // payment as not completed.
        Toast.makeText(getActivity(), "00".equals(statusCode) ? "Payment successful" : "Payment not completed",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoAuthentication() {
        Toast.makeText(getActivity(), "Login Expired. Please relogin", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onError(String error) {
        mProgressBar.setVisibility(View.GONE);
        // Shows the server's message when there is one, otherwise the app's generic error string.
        if (error != null && error.length() > 0) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
