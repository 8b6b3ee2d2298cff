/*
 * Builds payment-gateway requests from a Bundle of mp_ and CC_ values, sends them off the main
 * thread and reports each result to a callback. callToApi stores the callback and starts an
 * ApiAsync task. The task's background step picks a body builder by ApiType and sends the body
 * through ApiConnection, and its main-thread step turns the text into an onSuccess or onFail call.
 * The callback is one field shared by all tasks, so each call replaces it and an older task still
 * running reports to the newest callback.
 */
package com.welrenex.molpaysdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welrenex.molpaysdk.Utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestApiImpl implements RestApi {

    /*
    This variable is to determine custom channel verification key (secure mode) or md5 verification key
     */
    private final boolean isSecureMode;
    private ResultCallback<Object> resultCallback;

    public RestApiImpl(Context context, boolean isSecureMode) {
        this.isSecureMode = isSecureMode;
    }

    @Override
    public void callToApi(int apiType, String url, Bundle values, ResultCallback<Object> callback) {
        this.resultCallback = callback;
        new ApiAsync(apiType, values.getString("mp_username"), values.getString("mp_password")).execute(url, values);
    }

    /**
     * Builds the url-encoded Checksum/Params body for the channel list request.
     *
     * @param values Values from Intent Bundle
     */
    public String buildRequestForGetChannels(Bundle values) {
        try {
            if (values == null) return "";
            // JSONObject.put with a null value removes the key, so a missing Bundle entry drops
            // that field from Params and from the checksum input instead of failing.
            JSONObject params = new JSONObject();
            params.put("merchantID", values.getString("mp_merchant_ID"));
            params.put("currency", values.getString("mp_currency"));
            params.put("amount", values.getString("mp_amount"));
            params.put("orderid", values.getString("mp_order_ID"));
            // The checksum covers the text that jsonValuesToString makes from these fields, so
            // adding or renaming a field changes the value the gateway must reproduce.
            String paramsSha1 = Utils.getInstance().jsonValuesToString(params);

            String verifyH1 = Utils.getInstance().stringToMD5(values.getString("mp_verification_key"));
            // The parts are concatenated with no separator before stringToSha1Hash. The final
            // checksum hashes the params text followed by checkPass.
            String checkPass = Utils.getInstance().stringToSha1Hash(values.getString("mp_merchant_ID") + values.getString("mp_app_name") + verifyH1);
            String checksum = Utils.getInstance().stringToSha1Hash(paramsSha1 + checkPass);

            ContentValues contentValues = new ContentValues();
            contentValues.put("Checksum", checksum);
            contentValues.put("Params", params.toString());

            StringBuilder result = new StringBuilder();
            boolean first = true;
            // Yields "Checksum=...&Params=..." with the two pairs joined by & in the iteration
            // order of ContentValues.
            for (Map.Entry<String, Object> pair : contentValues.valueSet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                // Keys and values are URL-encoded as UTF-8, so a Params value of {"a":"1"} becomes
                // %7B%22a%22%3A%221%22%7D and a space becomes +.
                result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue().toString(), "UTF-8"));
            }
            return result.toString();

        } catch (UnsupportedEncodingException | JSONException e) {
            return "";
        }
    }

    /**
     * B3
     * JSON body; the card token is added only when present.
     *
     * @param values Values from Intent Bundle
     */
    public String buildRequestForB3(Bundle values) {
        try {
            if (values == null) return "";

            String vcode;
            // In secure mode the verification key itself is sent as vcode. Otherwise vcode is the
            // MD5 of amount, merchant ID, order ID, key and the literal B3, joined without
            // separators, so "10.00", "M1", "O1" and "K" hash "10.00M1O1KB3".
            if (isSecureMode) {
                vcode = values.getString("mp_verification_key");
            } else {
                vcode = Utils.getInstance().stringToMD5(values.getString("mp_amount") + values.getString("mp_merchant_ID") + values.getString("mp_order_ID") + values.getString("mp_verification_key") + "B3");
            }

            JSONObject params;
            params = new JSONObject();
            // The containsKey defaults turn an absent key into an empty string. A key that is
            // present with a null value still removes the field.
            params.put("cardnumber", values.containsKey("CC_NUMBER") ? values.getString("CC_NUMBER") : "");
            params.put("cvv", values.containsKey("CC_CVV") ? values.getString("CC_CVV") : "");
            params.put("month", values.containsKey("CC_MONTH") ? values.getString("CC_MONTH") : "");
            params.put("year", values.containsKey("CC_YEAR") ? values.getString("CC_YEAR") : "");
            params.put("bank_name", values.containsKey("CC_BANK_NAME") ? values.getString("CC_BANK_NAME") : "");

            params.put("app_name", values.containsKey("mp_app_name") ? values.getString("mp_app_name") : "");
            String cc_token = values.containsKey("CC_TOKEN") ? values.getString("CC_TOKEN") : "";
            assert cc_token != null;
            // A token field is added only for a non-empty CC_TOKEN, so a payment without one sends
            // no token key at all.
            if (!cc_token.isEmpty()) {
                params.put("token", values.getString("CC_TOKEN"));
            }
            params.put("amount", values.containsKey("mp_amount") ? values.getString("mp_amount") : "");
            params.put("orderid", values.containsKey("mp_order_ID") ? values.getString("mp_order_ID") : "");
            params.put("country", values.containsKey("mp_country") ? values.getString("mp_country") : "");

            params.put("cur", values.containsKey("mp_currency") ? values.getString("mp_currency") : "");

            params.put("merchant_id", values.containsKey("mp_merchant_ID") ? values.getString("mp_merchant_ID") : "");
            params.put("vcode", vcode);

            // This field has no default, so an absent mp_channel leaves channel out of the body.
            params.put("channel", values.getString("mp_channel"));

            params.put("bill_name", values.containsKey("mp_bill_name") ? values.getString("mp_bill_name") : "");
            params.put("bill_email", values.containsKey("mp_bill_email") ? values.getString("mp_bill_email") : "");

            params.put("bill_mobile", values.containsKey("mp_bill_mobile") ? values.getString("mp_bill_mobile") : "");
            params.put("bill_desc", values.containsKey("mp_bill_description") ? values.getString("mp_bill_description") : "");
            // These literals are sent on every B3 request whatever the Bundle holds.
            params.put("l_version", "2");
            params.put("msgType", "B3");
            params.put("token_status", "1");
            // Stored as a JSON boolean, not a string, and false when mp_is_escrow is absent.
            params.put("is_escrow", values.containsKey("mp_is_escrow") ? values.getBoolean("mp_is_escrow") : false);

            return params.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * C5
     * JSON body for a transaction id.
     */
    private String buildRequestForC5(Bundle values) {
        try {
            if (values == null) return "";
            String vcode;
            if (isSecureMode) {
                vcode = values.getString("mp_verification_key");
            } else {
                // The order differs from B3: merchant ID, C5, transaction ID, amount, key. For
                // example, "M1", "T9", "10.00" and "K" hash "M1C5T910.00K", which is sent as
                // chksum.
                vcode = Utils.getInstance().stringToMD5(values.getString("mp_merchant_ID") + "C5" + values.getString("mp_transaction_id") + values.getString("mp_amount") + values.getString("mp_verification_key"));
            }

            JSONObject params = new JSONObject();
            params.put("merchant_id", values.getString("mp_merchant_ID"));
            params.put("txn_ID", values.getString("mp_transaction_id"));
            params.put("amount", values.getString("mp_amount"));
            params.put("chksum", vcode);
            params.put("msgType", "C5");
            return params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * T1
     * Builds the url-encoded Checksum/Params body for the token request.
     *
     * @param values Values from Intent Bundle
     */
    private String buildRequestForToken(Bundle values) {
        try {
            if (values == null) return "";
            JSONObject params = new JSONObject();
            params.put("merchant_id", values.getString("mp_merchant_ID"));
            params.put("bill_name", values.getString("mp_bill_name"));

            params.put("bill_email", values.getString("mp_bill_email"));
            params.put("bill_mobile", values.getString("mp_bill_mobile"));
            params.put("app_name", values.getString("mp_app_name"));
            params.put("msgType", "T1");
            // filter is the only field here with a default: "0" when mp_filter_value is absent.
            params.put("filter", values.containsKey("mp_filter_value") ? values.getString("mp_filter_value") : "0");
            params.put("amount", values.getString("mp_amount"));

            params.put("orderid", values.getString("mp_order_ID"));

            String verifykeyMD5 = Utils.getInstance().stringToMD5(values.getString("mp_verification_key"));
            String checkPass = Utils.getInstance().stringToSha1Hash(values.getString("mp_merchant_ID") + values.getString("mp_app_name") + verifykeyMD5);
            // Unlike the channel request, the params text is hashed alone and Checksum is the two
            // hash strings concatenated without a further hash. msgType T1 and filter are part of
            // the hashed text because they were put first.
            String paramsSha1 = Utils.getInstance().stringToSha1Hash((Utils.getInstance().jsonValuesToString(params)));
            String checksum = paramsSha1 + checkPass;

            ContentValues contentValues = new ContentValues();
            contentValues.put("Checksum", checksum);
            contentValues.put("Params", params.toString());

            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, Object> pair : contentValues.valueSet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue().toString(), "UTF-8"));
            }

            return result.toString();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * D7
     * JSON body for an order id.
     *
     * @param values Values from Intent Bundle
     */
    private String buildRequestForD7(Bundle values) {
        try {
            if (values == null) return "";
            String vcode;
            if (isSecureMode) {
                vcode = values.getString("mp_verification_key");
            } else {
                // The order is merchant ID, D7, order ID, amount, key, so the inputs "M1", "O1",
                // "10.00" and "K" hash "M1D7O110.00K". As with C5, the value goes out as chksum.
                vcode = Utils.getInstance().stringToMD5(values.getString("mp_merchant_ID") + "D7" + values.getString("mp_order_ID") + values.getString("mp_amount") + values.getString("mp_verification_key"));
            }
            JSONObject params = new JSONObject();
            params.put("merchant_id", values.getString("mp_merchant_ID"));
            params.put("order_ID", values.getString("mp_order_ID"));
            params.put("amount", values.getString("mp_amount"));
            params.put("chksum", vcode);
            params.put("msgType", "D7");

            return params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    class ApiAsync extends AsyncTask<Object, Void, String> {
        private String username;
        private String password;
        private int apiType;

        public ApiAsync(int apiType, String username, String password) {
            this.apiType = apiType;
            this.username = username;
            this.password = password;
        }

        @Override
        protected String doInBackground(Object... objects) {

            try {
                switch (apiType) {
                    case ApiType.GET_RESULT_PAGE:
                        // The result page and the bank list are bodiless GETs with a JSON
                        // Content-Type.
                        return ApiConnection.createGET(objects[0].toString(), ApiConnection.CONTENT_TYPE_VALUE_JSON).requestSyncCall();

                    case ApiType.GET_CHANNELS:
                        // The channel and token requests carry the credentials and keep the
                        // form-urlencoded default, which matches their encoded bodies.
                        return ApiConnection.createPOST(objects[0].toString(), buildRequestForGetChannels((Bundle) objects[1]), username, password).requestSyncCall();

                    case ApiType.B3:
                        // B3, C5 and D7 post JSON bodies without credentials.
                        return ApiConnection.createPOST(objects[0].toString(), buildRequestForB3((Bundle) objects[1]), ApiConnection.CONTENT_TYPE_VALUE_JSON).requestSyncCall();

                    case ApiType.C5:
                        return ApiConnection.createPOST(objects[0].toString(), buildRequestForC5((Bundle) objects[1]), ApiConnection.CONTENT_TYPE_VALUE_JSON).requestSyncCall();

                    case ApiType.D7:
                        return ApiConnection.createPOST(objects[0].toString(), buildRequestForD7((Bundle) objects[1]), ApiConnection.CONTENT_TYPE_VALUE_JSON).requestSyncCall();

                    case ApiType.CHECK_TOKEN:
                        return ApiConnection.createPOST(objects[0].toString(), buildRequestForToken((Bundle) objects[1]), username, password).requestSyncCall();

                    case ApiType.GET_BANKS:
                        return ApiConnection.createGET(objects[0].toString(), ApiConnection.CONTENT_TYPE_VALUE_JSON).requestSyncCall();

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // If no callback is stored, it throws on the main thread instead of dropping the
            // result.
            if (resultCallback == null) {
                throw new ClassCastException("Server returns incorrect json");
            }

            try {
                // These types hand the raw response on; the others expect a JSON object with a "status" flag
                if (((apiType == ApiType.B3)
                        || (apiType == ApiType.GET_RESULT_PAGE)
                        || (apiType == ApiType.GET_BANKS)
                        || (apiType == ApiType.C5)
                        || (apiType == ApiType.D7))
                        && (result != null && !result.isEmpty())) {

                    resultCallback.onSuccess(result);
                } else if (result != null && !result.isEmpty()) {
                    // Reached for GET_CHANNELS and CHECK_TOKEN. getBoolean accepts true or the
                    // string "true", and a missing or non-boolean status throws JSONException,
                    // which goes to onFail.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("status")) {
                        resultCallback.onSuccess(jsonObject);
                    } else {
                        // A fresh JSONObject parsed from the same text, so the callback receives
                        // the whole server reply.
                        resultCallback.onFail(new JSONObject(result));
                    }
                } else {
                    // A null result from a failed connection and the empty string from a builder
                    // or URL error both end here.
                    resultCallback.onFail("");
                }
            } catch (JSONException e) {
                // Text that is not a JSON object also lands here, so onFail may receive a String,
                // a JSONObject or a JSONException.
                e.printStackTrace();
                resultCallback.onFail(e);
            }
        }
    }
}
