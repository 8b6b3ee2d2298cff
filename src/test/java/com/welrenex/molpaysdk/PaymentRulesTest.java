/*
 * Checks the payment SDK's rules from outside: the hash and checksum helpers and the request
 * bodies built from them, the Luhn card check, and how WebviewFragment.passResults turns a result
 * into the activity's result. It also checks how refused or unreadable gateway answers, back
 * presses and page loads move PaymentActivity between its screens. Each test starts
 * PaymentActivity through PaymentTestSupport with fresh extras. It then drives the activity by
 * clicking labelled buttons and polling the main looper until a screen or dialog appears.
 */
package com.welrenex.molpaysdk;

import static com.welrenex.molpaysdk.PaymentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrenex.molpaysdk.net.RestApiImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    private PaymentGateway gateway;

    @Before
    public void gatewayUp() throws Exception {
        // Runs before each test so every request the activity sends meets a started
        // PaymentGateway; tests reach it directly only to change its channel list.
        gateway = gateway();
    }

    @Test
    public void hashesAndChecksums() throws Exception {
        Utils utils = Utils.getInstance();
        // Digests are expected as lowercase hex text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", utils.stringToMD5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", utils.stringToSha1Hash("abc"));
        // Values are joined in the object's insertion order, not by key: z, a, m give b, 1, a, so
        // "b1a" rather than the sorted "1ab".
        assertEquals("b1a", utils.jsonValuesToString(new JSONObject().put("z", "b").put("a", 1).put("m", "a")));

        Bundle values = new Bundle();
        values.putString("mp_merchant_ID", "m");
        values.putString("mp_app_name", "app");
        values.putString("mp_verification_key", "abc");
        values.putString("mp_amount", "1.00");
        values.putString("mp_order_ID", "o");
        values.putString("mp_currency", "MYR");
        values.putString("mp_channel", "credit");
        // The built request is a form-encoded string; prefixing it with ? lets Uri read it as a
        // query, so its Params and Checksum fields can be pulled out by name.
        Uri form = Uri.parse("?" + new RestApiImpl(null, false).buildRequestForGetChannels(values));
        JSONObject params = new JSONObject(form.getQueryParameter("Params"));
        // Params carries merchant ID, currency, amount and order ID in that order, giving m + MYR
        // + 1.00 + o.
        assertEquals("mMYR1.00o", utils.jsonValuesToString(params));
        // Checksum is SHA-1 of those joined values followed by the SHA-1 of merchant ID, app name
        // and the MD5 of the verification key, that is sha1("mMYR1.00o" + sha1("mapp" +
        // md5("abc"))).
        assertEquals(utils.stringToSha1Hash("mMYR1.00o" + utils.stringToSha1Hash("mapp" + utils.stringToMD5("abc"))),
                form.getQueryParameter("Checksum"));

        JSONObject b3 = new JSONObject(new RestApiImpl(null, false).buildRequestForB3(values));
        // With the second constructor flag off, vcode is the MD5 of amount, merchant ID, order ID,
        // verification key and the text B3, here md5("1.00mo" + "abc" + "B3"), and no token is
        // sent.
        assertEquals(utils.stringToMD5("1.00mo" + "abc" + "B3"), b3.getString("vcode"));
        assertFalse(b3.has("token"));
        assertFalse(b3.getBoolean("is_escrow"));
        values.putString("CC_TOKEN", "TK1");
        // With the flag on and a CC_TOKEN in the values, vcode becomes the verification key itself
        // and the token is passed through.
        JSONObject secure = new JSONObject(new RestApiImpl(null, true).buildRequestForB3(values));
        assertEquals("abc", secure.getString("vcode"));
        assertEquals("TK1", secure.getString("token"));
        // A null bundle yields an empty string rather than an exception.
        assertEquals("", new RestApiImpl(null, false).buildRequestForB3(null));
    }

    @Test
    public void luhn() {
        assertTrue(Luhn.Check("4111111111111111"));
        assertTrue(Luhn.Check("79927398713"));
        // Changing only the check digit of the valid number above makes it fail.
        assertFalse(Luhn.Check("79927398710"));
        assertFalse(Luhn.Check(""));
        // Non-digit characters are refused, not skipped, and empty input fails too.
        assertFalse(Luhn.Check("4111-1111"));
    }

    @Test
    public void passResultsBranches() throws Exception {
        Activity activity = start(extras("ORD-R1", "multi"));
        WebviewFragment page = new WebviewFragment();
        page.setArguments(extras("ORD-R1", "credit3"));
        // The fragment is added without a container and committed at once, so it is attached
        // before passResults runs; screen() does not return it.
        activity.getFragmentManager().beginTransaction().add(page, "page").commitNow();
        // Status 11 with an error text still ends with RESULT_OK: the error text rides in
        // mp_error_desc, and the result's channel replaces the credit3 given in the fragment's
        // arguments.
        page.passResults(new JSONObject().put("txn_ID", "9").put("order_id", "ORD-R1").put("amount", "10.00")
                .put("status_code", "11").put("channel", "credit").put("err_desc", "Declined").toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Declined", shadowOf(activity).getResultIntent().getStringExtra("mp_error_desc"));
        assertEquals("credit", page.getArguments().getString("mp_channel"));

        // Both a body that is not JSON and a JSON body holding only a channel end with
        // RESULT_CANCELED; each case gets its own activity because the previous one has finished.
        for (String bad : new String[]{"not json", new JSONObject().put("channel", "Cash-epay").toString()}) {
            Activity other = start(extras("ORD-R2", "multi"));
            WebviewFragment cash = new WebviewFragment();
            cash.setArguments(extras("ORD-R2", "Cash-epay"));
            other.getFragmentManager().beginTransaction().add(cash, "page").commitNow();
            cash.passResults(bad);
            assertTrue(other.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        }
    }

    @Test
    public void refusedChannelLookupEndsThePayment() {
        Bundle extras = extras("ORD-R3", "credit");
        // A wrong verification key changes the checksum of the first request, so the error shows
        // before any screen is used; only the dialog title is pinned.
        extras.putString("mp_verification_key", "wrong");
        Activity activity = start(extras);
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        assertEquals("Error 101", shadowOf(latestAlert()).getTitle().toString());
        // Confirming the error is what ends the activity, so finishing is awaited after the click.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedCardLookupFallsBackToTheCardForm() {
        Bundle extras = extras("ORD-R4", "credit");
        Activity activity = start(extras);
        // Waiting for the four channel entries means the channel lookup, made with the right key,
        // has already answered.
        waitFor(() -> ChannelContent.ITEMS.size() == 4);
        // The bundle from getArguments is changed in place, so only requests built from it
        // afterwards carry the wrong key.
        extras = screen(activity).getArguments();
        extras.putString("mp_verification_key", "wrong");
        click(screen(activity), "PROCEED");
        // A refused card lookup is expected to lead to the form for a new card rather than to an
        // error that ends the payment.
        waitForScreen(activity, CreditCardNoTokenFragment.class);
    }

    @Test
    public void unreadableChannelListEndsThePayment() {
        // The gateway leaves logo_url out of its channel entries until the finally block below
        // restores them.
        gateway.leaveOutOfChannels("logo_url");
        try {
            Activity activity = start(extras("ORD-R5", "credit"));
            waitFor(() -> latestAlert() != null && latestAlert().isShowing());
            AlertDialog summary = latestAlert();
            // The first dialog comes up before the channel screen and is dismissed with its
            // negative button so the flow can go on to the list.
            summary.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            click(screen(activity), "PROCEED");
            waitForScreen(activity, ChannelListFragment.class);
            // A second dialog, not the one dismissed above, appears while the channel list stays
            // empty.
            waitFor(() -> latestAlert() != summary && latestAlert().isShowing());
            assertEquals(0, ChannelContent.ITEMS.size());
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        } finally {
            // Passing null restores full channel entries even when an assertion above fails.
            gateway.leaveOutOfChannels(null);
        }
    }

    @Test
    public void answersAfterBackAreDropped() {
        // each request has answered, unhandled, when the step that sent it returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = start(extras("ORD-R6", "multi"));
        chooseFromList(activity, 0);
        waitForScreen(activity, CreditCardNoTokenFragment.class);
        type(screen(activity), "CARD NUMBER", "4111 1111 1111 1111");
        type(screen(activity), "CVV", "123");
        type(screen(activity), "MONTH", "12");
        type(screen(activity), "YEAR", "2031");
        click(screen(activity), "PAY");
        // The test has no assertion beyond reaching the screens it waits for; a late answer that
        // crashed or moved the screens would make those waits fail.
        activity.getFragmentManager().popBackStackImmediate();
        // Back from the card form lands on the channel list; Continue there followed by another
        // back repeats the case for the list's own request.
        click(waitForScreen(activity, ChannelListFragment.class), "Continue");
        activity.getFragmentManager().popBackStackImmediate();
        waitFor(() -> screen(activity) instanceof MainFragment);
        // the card paid above is now a saved card
        click(screen(activity), "PROCEED");
        // With a saved card, PROCEED leads to CreditCardFragment, where only the CVV is typed.
        type(waitForScreen(activity, CreditCardFragment.class), "CVV", "123");
        click(screen(activity), "PAY");
        activity.getFragmentManager().popBackStackImmediate();
        waitFor(() -> screen(activity) instanceof MainFragment);
    }

    @Test
    public void onlyTheResultPageEndsThePaymentPage() {
        Activity activity = start(extras("ORD-R7", "multi"));
        chooseFromList(activity, 1);
        // Position 1 of the list opens the web payment screen.
        WebView view = pageView(waitForScreen(activity, WebviewFragment.class));
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A URL that only carries the result page in its query must not end the payment; the check
        // reads that the latest dialog is not showing.
        client.onPageFinished(view, "https://www.other.example/?next=" + PaymentGateway.RESULT_PAGE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reaching the result page itself, here with tranID 0, ends the activity with
        // RESULT_CANCELED.
        client.onPageFinished(view, PaymentGateway.RESULT_PAGE + "?tranID=0");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
