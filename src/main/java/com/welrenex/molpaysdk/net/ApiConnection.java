/*
 * Runs one blocking HTTP request and returns the reply body as text. A static createGET or
 * createPOST factory fixes the URL, the optional body, the content type and optional Basic
 * credentials. requestSyncCall, or call when submitted to an executor, then opens the connection,
 * writes any body and reads the whole reply into the response field. The method is chosen by the
 * body alone, so a null or empty body gives a GET even from createPOST. Any IOException is caught,
 * so a failed first call returns null, while a reused instance returns its last successful text.
 */
package com.welrenex.molpaysdk.net;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

public class ApiConnection implements Callable<String> {

    /**
     * Sent on every request as the SDK-Version header.
     */
    public final String SDK_VERSION = "5.0.12";
    public static final String CONTENT_TYPE_VALUE_ENCODED = "application/x-www-form-urlencoded; charset=utf-8";
    public static final String CONTENT_TYPE_VALUE_JSON = "application/json; charset=utf-8";
    public static final String CONTENT_TYPE_LABEL = "Content-Type";

    private URL url;
    private String requestBody;
    private String response;
    private String contentType;

    /**
     * Only the four-argument createPOST sets these, and both must be non-null for the
     * Authorization header to be sent.
     */
    private String username;
    private String password;


    private ApiConnection(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    private ApiConnection(String url, String contentType) throws MalformedURLException {
        this.url = new URL(url);
        this.contentType = contentType;
    }

    private ApiConnection(String url, String requestBody, String contentType) throws MalformedURLException {
        this.url = new URL(url);
        this.contentType = contentType;
        this.requestBody = requestBody;
    }

    /**
     * contentType stays null, so these requests go out with the form-urlencoded default.
     */
    private ApiConnection(String url, String requestBody, String username, String password) throws MalformedURLException {
        this.url = new URL(url);
        this.requestBody = requestBody;
        this.username = username;
        this.password = password;
    }

    public static ApiConnection createGET(String url) throws MalformedURLException {
        return new ApiConnection(url);
    }

    public static ApiConnection createGET(String url, String contentType) throws MalformedURLException {
        return new ApiConnection(url, contentType);
    }

    /**
     * A null or empty requestBody makes the request a GET, because connectToApi checks for both.
     */
    public static ApiConnection createPOST(String url, String requestBody, String contentType) throws MalformedURLException {
        return new ApiConnection(url, requestBody, contentType);
    }

    public static ApiConnection createPOST(String url, String requestBody, String username, String password) throws MalformedURLException {
        return new ApiConnection(url, requestBody, username, password);
    }

    /**
     * Both branches reach connectToApi(String), and the null check only picks the overload.
     */
    public String requestSyncCall() {
        if (requestBody == null) {
            connectToApi();
        } else {
            connectToApi(requestBody);
        }
        return response;
    }

    private void connectToApi() {
        connectToApi(null);
    }

    private void connectToApi(String requestBody) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Each limit is 20 seconds. A timeout raises an IOException, which is caught below and
            // leaves response unchanged.
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(20000 /* milliseconds */);

            // The merchant credentials go with this connection only, to the gateway it opens.
            if(username != null && password != null) {
                // Encodes "username:password" as UTF-8 and then as Base64 with NO_WRAP, so no line
                // break enters the header value. For example, user "a" and password "b" give
                // "Basic YTpi".
                conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                        (username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
            }

            // This is the default value, and the contentType check further down overwrites it.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE_VALUE_ENCODED);
            conn.setRequestProperty("SDK-Version", SDK_VERSION);


            // The method must be set before getOutputStream, which connects and fixes the method.
            if (requestBody == null || requestBody.isEmpty()){
                conn.setRequestMethod("GET");
            }else{
                conn.setRequestMethod("POST");
            }

            if(contentType != null && !contentType.isEmpty()) {
                conn.setRequestProperty("Content-Type", contentType);
            }

            conn.setDoInput(true);
            conn.setDoOutput(requestBody != null && !requestBody.isEmpty());

            if (requestBody != null && !requestBody.isEmpty()) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(requestBody);
                writer.flush();
                // Closing the writer pushes out the buffered UTF-8 bytes. getInputStream below
                // then completes the exchange and waits for the reply.
                writer.close();
                os.close();
            }

            // HttpURLConnection.getInputStream throws for HTTP status 400 and above, so error
            // replies never reach convertStreamToString and response keeps its previous value.
            InputStream in = new BufferedInputStream(conn.getInputStream());

            response = convertStreamToString(in);

        } catch (IOException e){
        }

    }

    @Override
    public String call() throws Exception {
        return this.requestSyncCall();
    }

    /**
     * Decodes with the platform default charset rather than UTF-8. Every line gets "\n", so
     * "a\r\nb" becomes "a\nb\n". A read error part way through returns the lines read so far.
     */
    public String convertStreamToString(InputStream is) {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

}
