/*
 * Gateway endpoint URLs for callers to pass in, plus a single asynchronous entry point that takes
 * an ApiType code, a URL and a Bundle of values and reports through a ResultCallback.
 */
package com.welrenex.molpaysdk.net;

import android.os.Bundle;

public interface RestApi {
    String BASE_API_URL = "https://pay-gateway.example/API/mobile_new/index.php";
    String CHECK_TOKEN_URL = "https://pay-gateway.example/API/chips/index.php";
    String GET_CHANNEL_URL = "https://pay-gateway.example/API/InternalUsed/index.php?mod=mobile&opt=Payment/GetAvailableChannelById";
    String GET_BANKS_URL = "https://pay-gateway.example/G/resources/misc/get_mybank.php";

    public void callToApi(int type, String url, Bundle values, ResultCallback<Object> callback);
}
