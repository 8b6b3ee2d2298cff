/*
 * Builds a caller's extras from the merchant string resources, launches PaymentActivity, and
 * drives its fragments by their visible text. A screen is read as the fragment in
 * android.R.id.content. Every wait goes through waitFor, which idles the main looper in a loop so
 * answers posted by background requests get handled. The usual order is start, then waitForScreen
 * or chooseFromList, then type and click by label. finishPage and resultPage need a
 * WebviewFragment that is already shown.
 */
package com.welrenex.molpaysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.webkit.WebView;
import android.app.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowAlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.z1.international.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.PaymentGateway;

/** Starts the payment SDK's activity against the gateway stand-in, and waits for its screens. */
public final class PaymentTestSupport {
    private PaymentTestSupport() {
    }

    /**
     * Gives PaymentGateway the same five merchant values that extras puts in every launch, so the
     * activity's requests carry the credentials the gateway was started with.
     */
    public static PaymentGateway gateway() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        return PaymentGateway.start(res.getString(R.string.mp_username), res.getString(R.string.mp_password),
                res.getString(R.string.mp_merchant_ID), res.getString(R.string.mp_app_name),
                res.getString(R.string.mp_verification_key));
    }

    /** The extras a caller gives, with the merchant values of the string resources. */
    static Bundle extras(String orderId, String channel) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        for (int id : new int[]{R.string.mp_username, R.string.mp_password, R.string.mp_merchant_ID,
                R.string.mp_app_name, R.string.mp_verification_key}) {
            // Each value is stored under its resource entry name, for example R.string.mp_username
            // under the key mp_username, so the resource names must match the SDK's extra keys.
            extras.putString(context.getResources().getResourceEntryName(id), context.getString(id));
        }
        extras.putString(PConstants.MP_ORDER_ID, orderId);
        extras.putString(PConstants.MP_AMOUNT, "10.00");
        extras.putString(PConstants.MP_CURRENCY, "MYR");
        extras.putString(PConstants.MP_COUNTRY, "MY");
        extras.putString(PConstants.MP_CHANNEL, channel);
        extras.putString(PConstants.MP_BILL_NAME, "Ann Lee");
        // Deriving the email from the order ID gives each order its own address.
        extras.putString(PConstants.MP_BILL_EMAIL, orderId + "@mail.example");
        extras.putString(PConstants.MP_BILL_MOBILE, "0123456789");
        extras.putString(PConstants.MP_BILL_DESCRIPTION, "Premium");
        return extras;
    }

    static Activity start(Bundle extras) {
        // ChannelContent.ITEMS is static and outlives earlier activities; clearing it lets tests
        // read its size as news of this launch's channel list.
        ChannelContent.ITEMS.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtras(extras);
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, intent);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // first fragment exists when start returns.
        return controller.setup().get();
    }

    /** Runs the main looper until condition holds; requests run on background threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall time, after which the wait fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs every task queued on the main thread, including results posted by
            // requests, and the condition is checked right after, so a condition that already
            // holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep leaves time for background requests to finish before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Fragment screen(Activity activity) {
        // Fragments added without a container are not returned here.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Waits until the screen shown is of type. */
    public static <T extends Fragment> T waitForScreen(Activity activity, Class<T> type) {
        // Nothing idles the looper between the wait and the cast, so both reads of the screen give
        // the same fragment.
        waitFor(() -> type.isInstance(screen(activity)));
        return type.cast(screen(activity));
    }

    /** The first view under root of type whose text or hint is label. */
    static <T extends TextView> T find(View root, Class<T> type, String label) {
        // Text and hint both count, so an empty field is found by its hint; the search is
        // depth-first in child order and the first match wins.
        if (type.isInstance(root) && (label.contentEquals(((TextView) root).getText())
                || label.contentEquals(String.valueOf(((TextView) root).getHint())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Because no match gives null, type and click fail with NullPointerException when a label
        // is wrong.
        return null;
    }

    static void type(Fragment screen, String hint, String text) {
        // setText writes the text directly; no key events are sent.
        find(screen.getView(), TextView.class, hint).setText(text);
    }

    public static void click(Fragment screen, String label) {
        find(screen.getView(), Button.class, label).performClick();
    }

    /** Channel list, then the channel at position, then Continue. */
    public static void chooseFromList(Activity activity, int position) {
        MainFragment main = waitForScreen(activity, MainFragment.class);
        click(main, "PROCEED");
        ChannelListFragment list = waitForScreen(activity, ChannelListFragment.class);
        // Waiting for mAdapter keeps the item click from running on a list with no adapter; the
        // position is also passed as the item id.
        waitFor(() -> list.mAdapter != null);
        list.mList.performItemClick(null, position, position);
        click(list, "Continue");
    }

    /** The payment page of the web view screen, and the result page URL that it leads to. */
    static String resultPage(WebviewFragment page) {
        // Reads the HTML last given to the WebView through loadData and returns the first href
        // value in it, so a link href="X" gives X, or null when there is none.
        String html = shadowOf(pageView(page)).getLastLoadData().data;
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        return href.find() ? href.group(1) : null;
    }

    static WebView pageView(WebviewFragment page) {
        // Relies on the WebView being the first child of the fragment's root, which must be a
        // ViewGroup.
        return (WebView) ((ViewGroup) page.getView()).getChildAt(0);
    }

    /** Plays the page's part: the page reaches its result URL. */
    public static void finishPage(WebviewFragment page) {
        WebView view = pageView(page);
        // Robolectric's WebView loads no pages, so the client's onPageFinished is called directly
        // with the URL the page links to, as if navigation had reached it.
        shadowOf(view).getWebViewClient().onPageFinished(view, resultPage(page));
    }

    static AlertDialog latestAlert() {
        // Null when no dialog has been shown yet; the cast assumes the latest dialog is an
        // AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
