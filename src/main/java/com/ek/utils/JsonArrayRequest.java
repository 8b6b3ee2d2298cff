/*
 * A thin subclass that adds no behaviour. Volley sends the body, parses the reply as a JSONArray
 * and hands it to the listener or the errorListener.
 */
package com.ek.utils;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley's JsonArrayRequest with a JSON object body, which may be null for no body. Its one
 * constructor lets callers pass null without naming the body's type.
 */
public class JsonArrayRequest extends com.android.volley.toolbox.JsonArrayRequest {

    public JsonArrayRequest(int method, String url, JSONObject jsonRequest,
                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
