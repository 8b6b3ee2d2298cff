/*
 * Integer codes that RestApiImpl switches on to choose the request builder, the HTTP method and
 * how the reply reaches the callback.
 */
package com.welrenex.molpaysdk.net;

public class ApiType {
    public static final int GET_RESULT_PAGE = -1;
    public static final int GET_CHANNELS = 1;
    public static final int B3 = 2;
    public static final int C5 = 3;
    public static final int D7 = 4;
    public static final int CHECK_TOKEN = 5;
    public static final int GET_BANKS = 6;
}
