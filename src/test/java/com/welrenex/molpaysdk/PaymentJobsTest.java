/*
 * Drives the payment screens end to end against PaymentGateway. Each test starts the payment
 * activity for an order and channel, then walks the summary, channel list, card forms, payment
 * page or receipt through PaymentTestSupport. It checks the arguments handed to the page or the
 * result the activity finishes with. The saved-card tests pay once with a new card so that a
 * second start of the same order finds the card stored.
 */
package com.welrenex.molpaysdk;

import static com.welrenex.molpaysdk.PaymentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.net.Authenticator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import standin.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private PaymentGateway gateway;

    @Before
    public void gatewayUp() throws Exception {
        gateway = gateway();
    }

    /** Pays with a new card on the card form, up to the payment page. */
    private static WebviewFragment payWithNewCard(Activity activity) {
        // Item 0 of the channel list opens the form for a card with no token.
        chooseFromList(activity, 0);
        return payOnCardForm(activity, "4111 1111 1111 1111");
    }

    private static WebviewFragment payOnCardForm(Activity activity, String number) {
        CreditCardNoTokenFragment form = waitForScreen(activity, CreditCardNoTokenFragment.class);
        type(form, "CARD NUMBER", number);
        type(form, "CVV", "123");
        find(form.getView(), EditText.class, "MONTH").performClick();
        // Index 11 of the month picker is month 12, which the saved card later shows as "12/31"
        // together with the year 2031.
        shadowOf(latestAlert()).clickOnItem(11);
        type(form, "YEAR", "2031");
        click(form, "PAY");
        return waitForScreen(activity, WebviewFragment.class);
    }

    private static void assertResult(Activity activity, String status, String channel) {
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(status, result.getStringExtra("mp_status_code"));
        assertEquals(channel, result.getStringExtra("mp_channel"));
    }

    @Test
    public void summaryPreselectsTheRequestedChannel() {
        Activity activity = start(extras("ORD-14", "credit"));
        MainFragment main = waitForScreen(activity, MainFragment.class);
        // The channels load asynchronously, so the test waits until all four are listed before
        // checking that the requested one is selected.
        waitFor(() -> ChannelContent.ITEMS.size() == 4);
        assertTrue(ChannelContent.ITEMS.get(0).isSelected());
        assertEquals("0", ChannelContent.ITEMS.get(1).minAmount);
        assertNotNull(find(main.getView(), EditText.class, "10.00"));
        // the merchant's credentials went with the lookup alone, to no other host
        assertNull(Authenticator.requestPasswordAuthentication("www.other.example", null, 443, "https", "realm", "basic"));
        // PROCEED on a "credit" summary opens CreditCardFragment, the screen that lists saved
        // cards, rather than the new-card form.
        click(main, "PROCEED");
        waitForScreen(activity, CreditCardFragment.class);
    }

    @Test
    public void channelListLeadsToThePaymentPage() {
        Activity activity = start(extras("ORD-15", "multi"));
        // With "multi", the activity opens on the list; item 1 goes straight to the payment page
        // with no form, under channel "maybank2u".
        chooseFromList(activity, 1);
        WebviewFragment page = waitForScreen(activity, WebviewFragment.class);
        assertTrue(page.getArguments().getString("WEB_CONTENT").contains("Pay MYR 10.00 for order ORD-15"));
        assertEquals("maybank2u", page.getArguments().getString("mp_channel"));
    }

    @Test
    public void cardFormChecksFieldsAndPays() {
        Activity activity = start(extras("ORD-16", "multi"));
        chooseFromList(activity, 0);
        CreditCardNoTokenFragment form = waitForScreen(activity, CreditCardNoTokenFragment.class);
        AutoCompleteTextView bank = find(form.getView(), AutoCompleteTextView.class, "BANK");
        waitFor(() -> bank.getAdapter() != null);
        // The bank list fills asynchronously and holds seven entries once its adapter is set.
        assertEquals(7, bank.getAdapter().getCount());
        click(form, "PAY");
        // PAY on an empty form only marks the missing field and goes no further.
        assertEquals("This field is required", find(form.getView(), EditText.class, "CARD NUMBER").getError());
        type(form, "CARD NUMBER", "4111 1111 1111 1112");
        type(form, "CVV", "123");
        type(form, "MONTH", "12");
        type(form, "YEAR", "2031");
        click(form, "PAY");
        // This number differs from the one accepted below only in its last digit, and it is
        // refused with an alert rather than a field error.
        assertEquals("Invalid credit card number",
                shadowOf(latestAlert()).getMessage().toString());
        type(form, "CARD NUMBER", "4111 1111 1111 1111");
        click(form, "PAY");
        WebviewFragment page = waitForScreen(activity, WebviewFragment.class);
        // The four-digit year 2031 reaches the page as "31".
        assertEquals("31", page.getArguments().getString("CC_YEAR"));
    }

    @Test
    public void savedCardPaysWithItsToken() {
        // The first run stores the new card, so the second start finds it masked, with its expiry,
        // and already checked.
        payWithNewCard(start(extras("ORD-17", "multi")));
        Activity activity = start(extras("ORD-17", "credit"));
        waitFor(() -> ChannelContent.ITEMS.size() == 4);
        click(waitForScreen(activity, MainFragment.class), "PROCEED");
        CreditCardFragment cards = waitForScreen(activity, CreditCardFragment.class);
        assertTrue(find(cards.getView(), RadioButton.class, "**** **** **** 1111   12/31   ").isChecked());
        click(cards, "PAY");
        // A saved card still needs its CVV, and PAY without one marks that field.
        assertEquals("This field is required", find(cards.getView(), EditText.class, "CVV").getError());
        type(cards, "CVV", "123");
        click(cards, "PAY");
        WebviewFragment page = waitForScreen(activity, WebviewFragment.class);
        // The page gets the saved card's token instead of its number.
        assertEquals("TK11111", page.getArguments().getString("CC_TOKEN"));
        assertTrue(page.getArguments().getString("WEB_CONTENT").contains("for order ORD-17"));
    }

    @Test
    public void anotherCardAfterTheSavedOneSendsNoToken() {
        payWithNewCard(start(extras("ORD-21", "multi")));
        Activity activity = start(extras("ORD-21", "credit"));
        waitFor(() -> ChannelContent.ITEMS.size() == 4);
        click(waitForScreen(activity, MainFragment.class), "PROCEED");
        CreditCardFragment cards = waitForScreen(activity, CreditCardFragment.class);
        // This first payment uses the preselected saved card, so a token was in play before the
        // user goes back.
        type(cards, "CVV", "246");
        click(cards, "PAY");
        waitForScreen(activity, WebviewFragment.class);
        // Back, as Activity.onBackPressed does it (Robolectric's shadow only finishes)
        activity.getFragmentManager().popBackStackImmediate();
        click(waitForScreen(activity, CreditCardFragment.class), "USE ANOTHER CARD");
        WebviewFragment page = payOnCardForm(activity, "4000 0566 5566 5556");
        assertEquals("4000056655665556", page.getArguments().getString("CC_NUMBER"));
        // Spaces are stripped from the new number, and no CC_TOKEN is left over from the
        // saved-card payment.
        assertFalse(page.getArguments().containsKey("CC_TOKEN"));
    }

    @Test
    public void paymentPageResultGoesBackToTheCaller() throws Exception {
        Activity activity = start(extras("ORD-18", "multi"));
        chooseFromList(activity, 1);
        WebviewFragment page = waitForScreen(activity, WebviewFragment.class);
        // The data loaded into the page's WebView names the order.
        assertTrue(shadowOf(pageView(page)).getLastLoadData().data.contains("for order ORD-18"));
        // After markPaid, the finished page yields status "00"; in the Close test, with no
        // markPaid, the status is "22".
        gateway.markPaid("ORD-18");
        finishPage(page);
        assertResult(activity, "00", "maybank2u");
        assertEquals("ORD-18", shadowOf(activity).getResultIntent().getStringExtra("mp_order_ID"));
    }

    @Test
    public void closingThePageAsksThenQueriesTheOrder() {
        Activity activity = start(extras("ORD-19", "multi"));
        chooseFromList(activity, 1);
        WebviewFragment page = waitForScreen(activity, WebviewFragment.class);
        RoboMenu menu = new RoboMenu(activity);
        // The fragment's menu is built into a RoboMenu so that Close can be clicked as a menu
        // item.
        page.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // a popup of the page, which Close shuts first
        WebView main = pageView(page);
        Message popup = Message.obtain(new Handler(Looper.getMainLooper()));
        popup.obj = main.new WebViewTransport();
        // onCreateWindow receives the transport message just as the WebView would pass it for a
        // page that opens a new window.
        shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, popup);
        menu.findMenuItem("Close").click();
        // The first Close shut only the popup, and the main page stays visible.
        assertEquals(View.VISIBLE, main.getVisibility());
        menu.findMenuItem("Close").click();
        AlertDialog confirm = latestAlert();
        assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
        // Pressing Cancel must close the dialog and leave the activity on the page.
        Button cancel = confirm.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        waitFor(() -> !confirm.isShowing());
        // No progress dialog followed, so no D7 went out
        assertTrue(latestAlert() == confirm && !activity.isFinishing() && screen(activity) == page);
        menu.findMenuItem("Close").click();
        // Confirming ends the activity with status "22" for an order that was never marked paid.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertResult(activity, "22", "maybank2u");
    }

    @Test
    public void cashPaymentShowsItsReceipt() {
        // The "Cash-711" channel goes from the summary straight to the payment page, and once that
        // page finishes, to a receipt instead of closing.
        Activity activity = start(extras("ORD-20", "Cash-711"));
        waitFor(() -> ChannelContent.ITEMS.size() == 4);
        click(waitForScreen(activity, MainFragment.class), "PROCEED");
        finishPage(waitForScreen(activity, WebviewFragment.class));
        ReceiptFragment receipt = waitForScreen(activity, ReceiptFragment.class);
        String txn = receipt.getArguments().getString("mp_transaction_id");
        // The receipt shows the transaction id after "PC", and DONE returns the same id to the
        // caller.
        assertNotNull(find(receipt.getView(), TextView.class, "PC" + txn));
        assertNotNull(find(receipt.getView(), TextView.class, "7-Eleven payment code"));
        click(receipt, "DONE");
        assertResult(activity, "22", "Cash-711");
        assertEquals(txn, shadowOf(activity).getResultIntent().getStringExtra("mp_transaction_id"));
    }

    @Test
    public void clearCacheDeletesOldFilesOnly() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // A file in a web subdirectory is back-dated three days, while one in the cache root is
        // new.
        File old = new File(new File(cache, "web"), "old.bin");
        old.getParentFile().mkdirs();
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        File fresh = new File(cache, "fresh.bin");
        fresh.createNewFile();
        WebviewFragment.clearCache(RuntimeEnvironment.getApplication(), 2);
        // With 2 as the limit, the three-day-old nested file goes and the new one stays, so
        // clearCache walks subdirectories and decides by last-modified time.
        assertTrue(!old.exists() && fresh.exists());
    }
}
