/*
 * Hosts a payment page in an Android fragment. The HTML from the arguments loads into a main
 * WebView, and each popup the page opens becomes a child WebView stacked in a FrameLayout, while
 * its opener is hidden and pushed onto webs until the popup closes. Page loads show and hide a
 * full-screen progress overlay. When a load finishes on an exit URL, the fragment fetches that
 * page, then the payment details, through RestApiImpl. passResults then shows ReceiptFragment or
 * returns an Intent to the calling activity. The arguments Bundle is shared state that most steps
 * read and several steps write.
 */
package com.welrenex.molpaysdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welrenex.molpaysdk.net.ApiType;
import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.ui.Appearance;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WebviewFragment extends Fragment {
    /**
     * Main WebView, rebuilt by initView and kept at index 0 of webViewContainer, below the overlay
     * and any popups.
     */
    private WebView mWebView;
    private static final String TAG = "WebviewFragment";
    /**
     * Page width in pixels that the initial zoom is scaled against when globalScale is worked out.
     */
    private static final int ORIG_APP_W = 700;
    /**
     * View id given to every popup WebView created in onCreateWindow.
     */
    private static final int CHILD_WEBVIEW_ID = 431284764;
    /**
     * Initial zoom as a percentage of the screen width over ORIG_APP_W, rounded up; it is only
     * applied when jscfArray is null.
     */
    private double globalScale;
    /**
     * Most recent popup WebView. It is reassigned on every onCreateWindow, so the listeners and
     * bridges that read this field act on the newest popup, not the one they were created for.
     */
    private WebView childView;
    /**
     * Counts page starts for the "credit" channel so the overlay is shown only on the first one;
     * onCreate resets it to 0.
     */
    int count;
    /**
     * Stack of WebViews hidden behind a popup. The main WebView is added after loadData, so a size
     * of 1 means no popup is open and 2 means exactly one is open. onCreateWindow pushes the
     * opener, and closeWindow and the Close menu item pop it.
     */
    private ArrayList<WebView> webs;
    /**
     * Root view returned by onCreateView. Children run from bottom to top: main WebView, progress
     * overlay, then popups in opening order.
     */
    private FrameLayout webViewContainer;
    /**
     * Parsed from the optional "jscf" argument. When it is non-null, setInitialScale is skipped
     * for every WebView here.
     */
    private JSONArray jscfArray;

    /** The UI | RelativeLayout object in which the progress bar is present. */
    private RelativeLayout progressContainer;
    /** Exit URLs the payment page redirects to when it finishes. */
    private String exitURL = "https://www.payment-gateway.example/gateway-a/result.php";
    private String exitURL2 = "https://www.payment-gateway.example/gateway-b/result.php";

    /**
     * The Bundle is the fragment's only input and is later mutated in place, for example by
     * getPaymentInfo and passResults.
     */
    public static WebviewFragment newInstance(Bundle data) {

        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets per-instance state, so a recreated fragment starts with an empty popup stack and
        // shows the credit overlay again.
        count = 0;
        webs = new ArrayList<WebView>();
        // Needed for onCreateOptionsMenu to be called, which adds the Close item.
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view tree first, because the settings below dereference the mWebView that
        // initView creates.
        View view = initView();
        if (getArguments() != null) {
            Bundle data = getArguments();
            try {
                String strJSCF = "";
                if (data.containsKey("jscf")) {
                    strJSCF = data.getString("jscf");
                }
                // An absent, null or empty "jscf" value leaves jscfArray null. Malformed JSON
                // throws before the assignment, so it also stays null.
                if (strJSCF != null && !strJSCF.isEmpty()) {
                    jscfArray = new JSONArray(strJSCF);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // One params object shared by every popup, so each popup fills the container over the
        // views beneath it.
        final FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        // Example: a 1080 px wide screen gives 1080 / 700 = 1.5428…, times 100 = 154.28…, ceil
        // 155, so the page opens at 155% zoom.
        globalScale = Math.ceil((screenWidth / (double) ORIG_APP_W) * 100);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Without jscf the page is forced to the screen-derived zoom. With jscf, wide viewport and
        // overview mode decide the zoom.
        if (jscfArray == null) {
            mWebView.setInitialScale((int) globalScale);
        }
        // Only key-down events reach the back logic; every other key action returns true and is
        // consumed. Back steps through history while no popup is open and asks to confirm once
        // history is empty. With a popup open it returns false and leaves the key unhandled.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {

                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView.canGoBack() && webs.size() == 1) {
                        mWebView.goBack();
                        return true;
                    }
                    if (webs.size() == 1) {
                        showAlert(view.getContext());
                        return true;
                    }
                }

                return false;
            }
        });
        // Page script calls buttonClose.performClick(). Bridge calls arrive off the UI thread, so
        // the WebView work is posted with runOnUiThread. Unlike the back key, this goes back even
        // while a popup is open.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                            } else {
                                showAlert(view.getContext());
                            }

                        } catch (Exception ex) {
                            Log.e("Button close", ex.toString());
                        }
                    }
                });
            }
        }, "buttonClose");

        try {
            // MyWebClient drives the overlay and exit-URL detection for the main WebView and, set
            // below again, for every popup.
            mWebView.setWebViewClient(new MyWebClient());
            mWebView.setWebChromeClient(new WebChromeClient() {
                @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog,
                                              boolean isUserGesture, Message resultMsg) {

                    // Called when the page opens a new window. Each call builds a fresh WebView
                    // with settings close to the main one, and history, form data and cache are
                    // cleared first.
                    childView = new WebView(view.getContext());
                    childView.setId(CHILD_WEBVIEW_ID);
                    childView.clearFormData();
                    childView.clearHistory();
                    childView.clearCache(true);
                    childView.getSettings().setJavaScriptEnabled(true);
                    childView.setWebViewClient(new MyWebClient());
                    // Reusing this chrome client lets a popup open further popups and be closed
                    // through onCloseWindow.
                    childView.setWebChromeClient(this);

                    if (jscfArray == null) {
                        childView.getSettings().setUseWideViewPort(true);
                        childView.getSettings().setLoadWithOverviewMode(true);
                        childView.setInitialScale((int) globalScale);
                    }
                    childView.getSettings().setSupportMultipleWindows(true);
                    childView.setLayoutParams(webViewParams);
                    childView.getSettings()
                            .setJavaScriptCanOpenWindowsAutomatically(true);
                    childView.getSettings().setAllowFileAccess(true);
                    childView.getSettings().setSupportMultipleWindows(true);
                    childView.getSettings().setBuiltInZoomControls(false);
                    childView.getSettings().setSupportZoom(true);
                    childView.getSettings().setGeolocationEnabled(true);
                    childView.getSettings().setDomStorageEnabled(true);
                    childView.getSettings().setBuiltInZoomControls(true);
                    // Back inside a popup walks its history, then asks to confirm closing. Back is
                    // always consumed, and non-down actions are consumed too.
                    childView.setOnKeyListener(new View.OnKeyListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            if (event.getAction() != KeyEvent.ACTION_DOWN)
                                return true;

                            else if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (childView.canGoBack()) {
                                    childView.goBack();
                                } else {
                                    showAlert(view.getContext());
                                }

                                return true;
                            }

                            return false;
                        }
                    });
                    if (jscfArray == null) {
                        childView.setInitialScale((int) globalScale);
                    }
                    childView.getSettings().setLoadWithOverviewMode(true);
                    childView.getSettings().setSaveFormData(false);
                    childView.getSettings().setDatabaseEnabled(true);
                    // Added last, so the FrameLayout draws it above the main WebView and the
                    // overlay. closeWindow removes it by taking the last child.
                    webViewContainer.addView(childView);
                    // buttonChildClose: goes back in the popup's history. Once history is empty,
                    // it closes the popup only when exactly one popup is open, passing the top of
                    // webs to onCloseWindow.
                    childView.addJavascriptInterface(new Object() {
                        @JavascriptInterface
                        public void performClick() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (childView.canGoBack()) {
                                            childView.goBack();
                                        } else if (webs.size() == 2) {
                                            onCloseWindow(webs.get(webs.size() - 1));
                                        }
                                    } catch (Exception ex) {
                                        Log.e("Button close", ex.toString());
                                    }
                                }
                            });
                        }
                    }, "buttonChildClose");

                    // Handing childView back through the transport attaches it to the window the
                    // page asked for. sendToTarget must come after setWebView, or the page would
                    // get no window.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(childView);
                    resultMsg.sendToTarget();

                    childView.requestFocus();
                    // Pushes the opener and hides it so only the popup shows. Returning true tells
                    // WebView that the window was created.
                    webs.add(view);
                    view.setVisibility(View.GONE);

                    return true;
                }

                // Called by WebView when a popup runs window.close(), and directly by
                // buttonChildClose. Any exception from closeWindow, such as one from an empty webs
                // list, is dropped here.
                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    try {
                        closeWindow();
                    } catch (Exception e) {
                    }
                }

                // This closes the popup by removing the top child and showing the opener again.
                // The opener is taken off the end of webs. Its channel may then get the page-side
                // close hook.
                public void closeWindow() {
                    // Removes the topmost child, which is the newest popup while one is open.
                    webViewContainer
                            .removeViewAt(webViewContainer.getChildCount() - 1);
                    WebView w = webs.remove(webs.size() - 1);
                    if (jscfArray == null) {
                        w.setInitialScale((int) globalScale);
                    }
                    w.requestFocus();
                    w.setVisibility(View.VISIBLE);
                    String channel = getArguments().getString("mp_channel");
                    doCloseJS(channel, w);
                }

            });

            // Loads the HTML string from WEB_CONTENT as a data document. webs gets mWebView only
            // after this succeeds, as the base of the stack.
            mWebView.loadData(getArguments().getString("WEB_CONTENT"),
                    "text/html; charset=UTF-8", "utf-8");
            webs.add(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Runs the page function actionForWindowClose in the opener only for the five listed channels.
     * Any other channel, including null, does nothing, since equals on a literal returns false for
     * null.
     */
    void doCloseJS(String channel, WebView w) {
        if ("molwallet".equals(channel)
                || "cimb".equals(channel)

                || "hlb".equals(channel)

                || "maybank2u".equals(channel)

                || "amb".equals(channel))

            w.loadUrl("javascript:actionForWindowClose()");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The Close item is always shown as an action, so the user can leave from any page.
        MenuItem closeItem = menu.add("Close");
        closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        closeItem
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // With exactly one popup open, it closes the popup the same way
                        // closeWindow does. With no popup open, or popups nested deeper, it asks
                        // to confirm closing the payment.
                        if (webs.size() == 2) {
                            webViewContainer.removeViewAt(webViewContainer
                                    .getChildCount() - 1);
                            WebView w = webs.remove(webs.size() - 1);
                            if (jscfArray == null) {
                                w.setInitialScale((int) globalScale);
                            }
                            w.requestFocus();
                            w.setVisibility(View.VISIBLE);
                            String channel = getArguments().getString(
                                    "mp_channel");
                            doCloseJS(channel, w);
                        } else {
                            showAlert(mWebView.getContext());
                        }

                        return true;
                    }
                });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Shown every time the fragment's activity is created, including on recreation.
        Toast.makeText(getActivity(), "Please do not close the page until it's loaded", Toast.LENGTH_LONG).show();
    }

    /**
     * Confirming the dialog queries the gateway with a D7 request using the fragment arguments.
     * Success goes to passResults. Failure finishes the activity with RESULT_CANCELED.
     */
    public void showAlert(Context context) {
        // The dialog passes this listener to Utils.showAlert. When the listener runs, it shows a
        // progress dialog that both callbacks dismiss.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.getInstance().showProgress(getActivity());
                RestApiImpl restApi = new RestApiImpl(getActivity(), false);
                // The whole arguments Bundle goes to the D7 request, so values written earlier,
                // such as mp_transaction_id from getPaymentInfo, are sent too.
                restApi.callToApi(ApiType.D7, "https://www.payment-gateway.example/gateway-b/API/mobile_new/index.php",
                        getArguments(), new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        Utils.getInstance().dismissProgress();
                        passResults(result.toString());
                    }

                    @Override
                    public void onFail(Object result) {
                        Utils.getInstance().dismissProgress();
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                });
            }
        };
        Utils.getInstance().showAlert(context, "Close Payment Page", "Are you sure?", onClickListener);
    }

    /**
     * Builds the container with mWebView at index 0 and the progress overlay at index 1. It
     * returns null if an IllegalStateException is thrown while building.
     */
    View initView() {
        View view = null;
        try {
            webViewContainer = new FrameLayout(getActivity());

            // On Lollipop and later, the top padding equals the theme's action bar height so
            // content starts below the bar. If the attribute does not resolve, the padding stays
            // 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                TypedValue tv = new TypedValue();
                int actionBarHeight = 0;
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
                webViewContainer.setPadding(0,actionBarHeight,0,0);
            }
            webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Drops any earlier reference so the new WebView replaces it. The old one is not
            // destroyed here.
            if (mWebView != null) {
                mWebView = null;
            }
            mWebView = new WebView(getActivity());
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webViewContainer.addView(mWebView);

            // Full-size overlay with a centred spinner and the default background. MyWebClient
            // shows and hides it on page start and finish.
            progressContainer = new RelativeLayout(getActivity());
            progressContainer.setGravity(Gravity.CENTER);
            progressContainer.setBackgroundColor(Appearance.DEFAULT_BACKGROUND_COLOR);
            progressContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressContainer.addView(progressBar);

            webViewContainer.addView(progressContainer);

            view = webViewContainer;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * One instance per WebView. All instances toggle the same progressContainer, so any WebView's
     * page events change the single overlay.
     */
    public class MyWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // "credit" channel: the first page start in this fragment shows the overlay and sets
            // count to 1, and every later start hides it. Other channels show the overlay on every
            // start.
            if ("credit".equals(getArguments().getString("mp_channel"))) {
                if (count == 0) {
                    progressContainer.setVisibility(View.VISIBLE);
                    count++;
                } else {
                    progressContainer.setVisibility(View.GONE);
                }
            } else {
                progressContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
            Utils.getInstance().showAlert(view.getContext(), dontResend.toString(), resend.toString(), null);
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in the WebView that asked for it. Returning true stops
            // WebView from also handling the URL itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // Also makes the finishing WebView visible, so an opener hidden by onCreateWindow
            // shows again if it finishes a load afterwards.
            progressContainer.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            // A prefix match is used, so result URLs with query strings still count as exit
            // pages. The response is expected to be JSON with "tranID", which is then used to
            // fetch the payment details; any other answer ends the payment as a failed call does.
            if (url.startsWith(exitURL) || url.startsWith(exitURL2)) {
                // This progress dialog is dismissed by onFail here or by getPaymentInfo's
                // callbacks, not by onSuccess.
                Utils.getInstance().showProgress(getActivity());
                final RestApiImpl restApi = new RestApiImpl(getActivity(), false);
                restApi.callToApi(ApiType.GET_RESULT_PAGE, url, getArguments(), new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // getString throws JSONException when tranID is missing or the body is
                            // not JSON, and the catch routes that to onFail.
                            String txnId = jsonObject.getString("tranID");
                            getPaymentInfo(txnId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFail(result);
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        Utils.getInstance().dismissProgress();
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                });
            }
        }

        @Override
        public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * data is the fragment's own arguments Bundle, so the transaction id is stored for later reads
     * by showAlert's request and by ReceiptFragment.
     */
    private void getPaymentInfo(String txnId) {
        RestApiImpl restApi = new RestApiImpl(getActivity(), false);
        Bundle data = getArguments();
        data.putString("mp_transaction_id", txnId);
        // The C5 result is handed to passResults in the same way as the D7 result in showAlert.
        restApi.callToApi(ApiType.C5, "https://www.payment-gateway.example/gateway-b/API/mobile_new/index.php", data,
                new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                Utils.getInstance().dismissProgress();
                passResults(result.toString());
            }

            @Override
            public void onFail(Object result) {
                Utils.getInstance().dismissProgress();
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.loadUrl("about:blank"); // Clears the webview immediately
            mWebView.destroy();
        }
        if (childView != null) {
            childView.destroy();
        }
    }


    /**
     * Walks the tree depth-first and deletes every entry older than numDays. Directories count
     * toward the returned total when their delete succeeds. If listFiles returns null, the loop
     * throws, the exception is logged, and the count so far is returned. A null or non-directory
     * dir returns 0.
     */
    static int clearCacheFolder(final File dir, final int numDays) {

        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * 86400000L) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }


    /**
     * Static, so it can prune the app cache without a fragment instance. numDays 0 deletes
     * everything modified before the current moment.
     */
    public static void clearCache(final Context context, final int numDays) {

        Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days",
                numDays));
        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
        Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    /**
     * Parses the gateway response. Three cash channels copy the response fields into the arguments
     * and show ReceiptFragment on the back stack. Any other channel returns RESULT_OK with an
     * Intent and finishes the activity.
     */
    void passResults(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws if "channel" is missing, and that goes to the outer catch, which
            // finishes with RESULT_CANCELED.
            if (jsonObject.getString("channel").equals("Cash-711") || jsonObject.getString("channel").equals("Cash-PermataBank") || jsonObject.getString("channel").equals("Cash-epay")) {
                getArguments().putString("EXPIRED_AT", jsonObject.getString("expired_at"));
                getArguments().putString("mp_transaction_id", jsonObject.getString("txn_ID"));
                getArguments().putString("PAYABLE_AMOUNT", jsonObject.getString("payable_amt"));
                getArguments().putString("mp_channel", jsonObject.getString("channel"));
                getArguments().putString("mp_status_code", jsonObject.getString("status_code"));
                getArguments().putString("NOTES", jsonObject.getString("notes"));
                getArguments().putString("mp_currency", jsonObject.getString("cur"));
                getArguments().putString("PCODE", jsonObject.getString("pcode"));
                getArguments().putString("PCODE_LBL", jsonObject.getString("pcode_lbl"));
                getArguments().putString("mp_error_desc", jsonObject.getString("err_desc"));
                getArguments().putString("APP_CODE", jsonObject.getString("app_code"));
                getActivity().getFragmentManager()
                        .beginTransaction()
                        .addToBackStack(ReceiptFragment.class.getName())
                        .replace(android.R.id.content, ReceiptFragment.newInstance(getArguments()))
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).commit();
            } else {
                // A missing key here throws before setResult, so the activity still finishes, but
                // with whatever result was set before.
                try {

                    Intent data = new Intent();
                    data.putExtra("mp_transaction_id", jsonObject.getString("txn_ID"));
                    data.putExtra("mp_order_ID", jsonObject.getString("order_id"));
                    data.putExtra("mp_amount", jsonObject.getString("amount"));
                    data.putExtra("mp_status_code", jsonObject.getString("status_code"));
                    // Rewrites the stored channel from credit3 to credit in the arguments. The
                    // Intent's mp_channel comes from the response, not from the arguments.
                    if ("credit3".equals(getArguments().getString("mp_channel"))) {
                        getArguments().putString("mp_channel", "credit");
                    }
                    data.putExtra("mp_channel", jsonObject.getString("channel"));
                    data.putExtra("mp_bill_name", getArguments().getString("mp_bill_name"));
                    data.putExtra("mp_bill_email", getArguments().getString("mp_bill_email"));
                    data.putExtra("mp_bill_mobile", getArguments().getString("mp_bill_mobile"));
                    data.putExtra("mp_bill_description", getArguments().getString("mp_bill_description"));
                    data.putExtra("mp_currency", getArguments().getString("mp_currency"));
                    data.putExtra("mp_error_desc", jsonObject.getString("err_desc"));
                    getActivity().setResult(Activity.RESULT_OK, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getActivity can be null once the fragment is detached, so finish is skipped
                // then.
                if (getActivity() != null)
                    getActivity().finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

}
