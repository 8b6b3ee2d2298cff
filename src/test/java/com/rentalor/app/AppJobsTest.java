/*
 * Drives the app's screens under Robolectric, from login through to paid playback. Each test gets
 * a CmsServer from freshStart and usually signs up through the real activities. It then taps views
 * and checks toasts, started intents, fragments in the managers and shared state such as
 * Constants.USER. The private helpers wrap the common moves: opening a drawer entry, stepping the
 * drawer's slide, reaching a year's video list and tapping a row. Each helper ends by settling or
 * waiting, so the next assertion sees finished work. Screens started by an intent are fetched with
 * next, and results between activities are handed over by hand.
 */
package com.rentalor.app;

import static com.rentalor.app.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.prirono.android.demo.PrironoPlayer;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.fragment.LiveFragment;
import com.rentalor.app.fragment.PremiumFragment;
import com.rentalor.app.fragment.ProfileFragment;
import com.rentalor.app.fragment.TVFragment;
import com.rentalor.app.fragment.TrainingFragment;
import com.welrenex.molpaysdk.PaymentActivity;
import com.welrenex.molpaysdk.PaymentTestSupport;
import com.welrenex.molpaysdk.WebviewFragment;
import com.z1.international.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CmsServer;
import standin.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The server object for the current test; forgotPasswordChecksAndSendsTheMail reads its
     * outbox.
     */
    private CmsServer cms;

    /**
     * Runs before every test, so each test works with its own CmsServer from freshStart.
     */
    @Before
    public void start() throws Exception {
        cms = freshStart();
    }

    /**
     * The fragment now in the content frame, whichever entry put it there.
     */
    private static Fragment content(DrawerActivity drawer) {
        return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the drawer entry, as a tap on it does. */
    private static Fragment entry(DrawerActivity drawer, int id) {
        // settle follows the click because a fragment transaction is committed later on the main
        // looper; reading the frame at once could still find the previous screen.
        drawer.findViewById(id).performClick();
        settle();
        return content(drawer);
    }

    /** Plays the frames of the drawer's slide, as drawing them would. */
    private static void slide(DrawerActivity drawer) {
        // Twenty 50 ms steps advance the main looper's clock by one second in all. computeScroll
        // moves the drawer on at each step, so isDrawerOpen afterwards reflects where the slide
        // ended.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.mDrawerLayout.computeScroll();
        }
    }

    /** The year buttons of a TV or training screen, once they are shown. */
    private static ViewGroup years(TVFragment years) {
        // The scroll view gets its single child only after the years have loaded, so the wait must
        // come before reading it.
        ViewGroup scroll = years.getView().findViewById(R.id.scrollView);
        waitFor(() -> scroll.getChildCount() == 1);
        // Inside that container, child 0 is the first year's button.
        return (ViewGroup) scroll.getChildAt(0);
    }

    /** Opens the year's video list from its button. */
    private static VideoListActivity videoList(DrawerActivity drawer, TVFragment screen, int year) {
        // year is a button index, not a calendar year: 0 is the first button.
        years(screen).getChildAt(year).performClick();
        VideoListActivity list = next(drawer, VideoListActivity.class);
        ListView listView = list.findViewById(R.id.listView);
        // An adapter appears only after the list has loaded, so rows can be tapped once it is set.
        waitFor(() -> listView.getAdapter() != null);
        return list;
    }

    private static void tap(VideoListActivity list, int position) {
        ListView listView = list.findViewById(R.id.listView);
        // getView builds a fresh row for the position, which is handed over as the clicked view;
        // the row id passed is the position itself.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        settle();
    }

    @Test
    public void logInChecksFieldsThenOpensTheDrawer() {
        // The account is created and its session ended first, so the form has a known user to
        // accept.
        signUp("login@mail.example", "secret").logout();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginBtn).performClick();
        // Field checks answer at once with a toast, while a wrong password needs the server, which
        // is why waitForToast is used below.
        assertEquals("Please enter a valid email", latestToast());
        type(login, R.id.loginEditText, "login@mail.example");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Password cannot be empty", latestToast());
        type(login, R.id.passwordEditText, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        waitForToast("Invalid email or password");
        type(login, R.id.passwordEditText, "secret");
        login.findViewById(R.id.loginBtn).performClick();
        // A valid login opens the drawer and fills the user and package held in Constants.
        DrawerActivity drawer = next(login, DrawerActivity.class);
        assertNotNull(Constants.USER.getApiKey());
        assertEquals("Z1 Premium", Constants.PACKAGE.getName());
        assertNotNull(drawer.getFragmentManager().findFragmentByTag("HOME"));

        // A second launch while logged in goes straight on to the drawer.
        next(launch(LoginActivity.class, new Intent()), DrawerActivity.class);
    }

    @Test
    public void signUpChecksEachFieldThenLogsIn() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.signUpBtn).performClick();
        SignUpActivity signUp = next(login, SignUpActivity.class);
        // Each row holds the value typed into the previous field and the toast then expected. At i
        // = 1, "Ann" goes into the name and the mobile check fails next. The order of checks is
        // therefore name, mobile, email, password, then terms.
        String[][] steps = {{null, "Name cannot be empty"}, {"Ann", "Mobile number cannot be empty"},
            {"012", "Please enter a valid email"}, {"ann@mail.example", "Password cannot be empty"},
            {"pw", "You must agree to terms & conditions"}};
        int[] fields = {R.id.nameEditText, R.id.mobileEditText, R.id.emailEditText, R.id.passwordEditText};
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) {
                // Nothing is typed at i = 0, so the first click meets an empty form.
                type(signUp, fields[i - 1], steps[i][0]);
            }
            signUp.findViewById(R.id.signUpBtn).performClick();
            assertEquals(steps[i][1], latestToast());
        }
        // The helper then registers with the same email, and the toast and the stored user confirm
        // it.
        signUp("ann@mail.example", "pw");
        assertEquals("Registration Successful.", latestToast());
        assertEquals("ann@mail.example", Constants.USER.getEmail());
    }

    @Test
    public void forgotPasswordChecksAndSendsTheMail() {
        signUp("forgot@mail.example", "pw").logout();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.forgotPassBtn).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        forgot.findViewById(R.id.resetBtn).performClick();
        assertEquals("Email address is not valid", latestToast());
        type(forgot, R.id.emailEditText, "nobody@mail.example");
        forgot.findViewById(R.id.resetBtn).performClick();
        // An unknown address is rejected by the server, so the test waits for the toast instead of
        // reading it at once.
        waitForToast("Email not found");
        type(forgot, R.id.emailEditText, "forgot@mail.example");
        forgot.findViewById(R.id.resetBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the alert closes the screen, which the next wait checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(forgot::isFinishing);
        // The last mail in the outbox begins with the address it was sent to.
        assertTrue(cms.outbox.get(cms.outbox.size() - 1).startsWith("forgot@mail.example"));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackGoesHome() {
        DrawerActivity drawer = signUp("drawer@mail.example", "pw");
        // The action bar button opens the drawer; slide must run before its state is read.
        drawer.findViewById(R.id.action_bar_action).performClick();
        slide(drawer);
        assertTrue(drawer.mDrawerLayout.isDrawerOpen(drawer.mDrawerList));
        // Back with the drawer open only closes the drawer, so the activity stays.
        drawer.onBackPressed();
        slide(drawer);
        assertFalse(drawer.mDrawerLayout.isDrawerOpen(drawer.mDrawerList));
        assertFalse(drawer.isFinishing());
        assertTrue(entry(drawer, R.id.side_profile) instanceof ProfileFragment);
        assertTrue(entry(drawer, R.id.side_tv) instanceof TVFragment);
        // With a signed-in user, training opens the same screen type as TV; compare
        // trainingWithoutMemberShowsTrainingFragment.
        assertTrue(entry(drawer, R.id.side_training) instanceof TVFragment);
        assertTrue(entry(drawer, R.id.side_live) instanceof LiveFragment);
        assertEquals("Z1 LIVE", drawer.mActionBarText.getText().toString());
        // Back from another entry returns to the HOME fragment. A second back at home finishes the
        // drawer with RESULT_OK.
        drawer.onBackPressed();
        settle();
        assertNotNull(drawer.getFragmentManager().findFragmentByTag("HOME"));
        drawer.onBackPressed();
        assertTrue(drawer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(drawer).getResultCode());
    }

    @Test
    public void profileShowsAndUpdatesTheMember() {
        DrawerActivity drawer = signUp("profile@mail.example", "pw");
        ProfileFragment profile = (ProfileFragment) entry(drawer, R.id.side_profile);
        View view = profile.getView();
        // The name shown comes from the signUp helper's registration.
        assertEquals("Ann Lee", ((TextView) view.findViewById(R.id.nameEditText)).getText().toString());
        ((TextView) view.findViewById(R.id.nameEditText)).setText("Ann Tan");
        ((TextView) view.findViewById(R.id.passwordEditText)).setText("new");
        profile.getView().findViewById(R.id.updateBtn).performClick();
        waitForToast("Profile updated");
        assertEquals("Ann Tan", Constants.USER.getName());
        // The new name reaches Constants.USER and the new password the stored preferences.
        assertEquals("new", SharedPreferencesHelper.getInstance().getPassword());
    }

    @Test
    public void pagesLoadTheSitePages() {
        DrawerActivity drawer = signUp("pages@mail.example", "pw");
        // ids and pages pair by index, and the social entry loads the feeds page.
        int[] ids = {R.id.side_info, R.id.side_news, R.id.side_social, R.id.side_contact};
        String[] pages = {"info", "news", "feeds", "contact"};
        for (int i = 0; i < ids.length; i++) {
            // The fragment view of each of these entries is a WebView, so the cast holds.
            WebView page = (WebView) entry(drawer, ids[i]).getView();
            assertEquals("http://cms.company.example/api/" + pages[i], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void shareOpensTheChooser() {
        DrawerActivity drawer = signUp("share@mail.example", "pw");
        drawer.findViewById(R.id.side_share).performClick();
        // Sharing wraps an ACTION_SEND intent in a chooser, and the inner intent is read back from
        // its extra.
        Intent chooser = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void logoutEndsTheSession() {
        DrawerActivity drawer = signUp("logout@mail.example", "pw");
        // Read before logout, because Constants.USER becomes null afterwards.
        String key = Constants.USER.getApiKey();
        drawer.findViewById(R.id.side_logout).performClick();
        assertTrue(drawer.isFinishing());
        assertNull(Constants.USER);
        assertEquals("", SharedPreferencesHelper.getInstance().getUserName());
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Nothing is started, so the login screen no longer forwards to the drawer.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(key);
    }

    @Test
    public void tvYearsListAndPlay() {
        DrawerActivity drawer = signUp("tv@mail.example", "pw");
        TVFragment tv = (TVFragment) entry(drawer, R.id.side_tv);
        // The first year button reads 2016.
        assertEquals("2016", ((TextView) years(tv).getChildAt(0)).getText().toString());
        VideoListActivity list = videoList(drawer, tv, 0);
        // Row 0 plays in VideoActivity from its media URL.
        tap(list, 0);
        VideoActivity video = next(list, VideoActivity.class);
        assertEquals("https://media.video-portal.example/vod/fn12.mp4",
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
        // Row 1 opens the player activity, and the VideoView checked is its first content view.
        tap(list, 1);
        PrironoPlayer player = next(list, PrironoPlayer.class);
        assertTrue(shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0))
                .getVideoURIString().contains("prirono"));

        // years that answer after the screen was left are dropped
        boolean[] answered = {false};
        // The flag is set when any queued request finishes; a one-element array lets the lambda
        // change it.
        VolleySingleton.mRequestQueue.addRequestFinishedListener(request -> answered[0] = true);
        drawer.findViewById(R.id.side_tv).performClick();
        // executePendingTransactions commits each switch at once, without settle, so Live replaces
        // the TV screen while its request is still out.
        drawer.getFragmentManager().executePendingTransactions();
        drawer.findViewById(R.id.side_live).performClick();
        drawer.getFragmentManager().executePendingTransactions();
        // After the late answer arrives, the frame must still hold LiveFragment.
        waitFor(() -> answered[0]);
        assertTrue(content(drawer) instanceof LiveFragment);
    }

    @Test
    public void trainingTapWithoutPremiumOffersPremium() {
        DrawerActivity drawer = signUp("training@mail.example", "pw");
        TVFragment training = (TVFragment) entry(drawer, R.id.side_training);
        VideoListActivity list = videoList(drawer, training, 0);
        tap(list, 0);
        // Without premium, tapping a training row shows the PREMIUM fragment and starts no video.
        assertNotNull(list.getFragmentManager().findFragmentByTag("PREMIUM"));
        assertNull(shadowOf(list).getNextStartedActivity());
        // Back removes PREMIUM instead of closing the list.
        list.onBackPressed();
        settle();
        assertNull(list.getFragmentManager().findFragmentByTag("PREMIUM"));
    }

    @Test
    public void premiumPurchasePaysThroughTheSdkAndUpdatesTheOrder() throws Exception {
        // PaymentTestSupport.gateway supplies the gateway whose markPaid is called further down.
        PaymentGateway gateway = PaymentTestSupport.gateway();
        DrawerActivity drawer = signUp("premium@mail.example", "pw");
        VideoListActivity list = videoList(drawer, (TVFragment) entry(drawer, R.id.side_training), 0);
        tap(list, 0);
        PremiumFragment premium = (PremiumFragment) list.getFragmentManager().findFragmentByTag("PREMIUM");
        assertEquals("99.00", ((TextView) premium.getView().findViewById(R.id.package_amount)).getText().toString());
        // The refund link opens WebViewActivity, whose REFUND fragment loads the refund page; the
        // terms link passes page TNC.
        premium.getView().findViewById(R.id.refundLink).performClick();
        WebViewActivity refund = next(list, WebViewActivity.class);
        assertEquals("http://cms.company.example/api/refund",
                shadowOf((WebView) refund.getFragmentManager().findFragmentByTag("REFUND").getView()).getLastLoadedUrl());
        premium.getView().findViewById(R.id.tncLink).performClick();
        assertEquals("TNC", next(list, WebViewActivity.class).getIntent().getStringExtra("page"));

        premium.getView().findViewById(R.id.buyBtn).performClick();
        // A one-element array lets the waiting lambda keep the intent it found.
        Intent[] request = new Intent[1];
        waitFor(() -> (request[0] = shadowOf(list).getNextStartedActivity()) != null);
        // The payment screen is launched by hand from the captured intent, and its amount extra
        // matches the price shown.
        PaymentActivity payment = launch(PaymentActivity.class, request[0]);
        assertEquals("99.00", request[0].getStringExtra("mp_amount"));
        // Picks the channel at index 1 of the payment list, then waits for its web page.
        PaymentTestSupport.chooseFromList(payment, 1);
        WebviewFragment page = PaymentTestSupport.waitForScreen(payment, WebviewFragment.class);
        // The order is marked paid before the page finishes, and the test then expects a success.
        gateway.markPaid(request[0].getStringExtra("mp_order_ID"));
        PaymentTestSupport.finishPage(page);
        waitFor(payment::isFinishing);
        // The payment result is handed to the list by hand, because the two activities were
        // started separately.
        shadowOf(list).receiveResult(request[0], shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        waitForToast("Payment successful");
        // A successful payment sets premium to 1.
        assertEquals(1, Constants.USER.getPremium());

        // With premium set, closing the offer and tapping row 0 again now starts VideoActivity.
        list.onBackPressed();
        tap(list, 0);
        assertEquals(VideoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveLeadsToTheLiveList() {
        DrawerActivity drawer = signUp("live@mail.example", "pw");
        Fragment live = entry(drawer, R.id.side_live);
        live.getView().findViewById(R.id.watch_live_btn).performClick();
        VideoListActivity list = next(drawer, VideoListActivity.class);
        ListView listView = list.findViewById(R.id.listView);
        waitFor(() -> listView.getAdapter() != null);
        // The live list holds exactly one entry.
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    public void trainingWithoutMemberShowsTrainingFragment() {
        DrawerActivity drawer = signUp("guest@mail.example", "pw");
        // Clearing the user after sign-up makes training open TrainingFragment instead of the year
        // list.
        Constants.USER = null;
        TrainingFragment training = (TrainingFragment) entry(drawer, R.id.side_training);
        training.getView().findViewById(R.id.watch_recent_text).performClick();
        settle();
        assertNotNull(drawer.getFragmentManager().findFragmentByTag("PREMIUM"));
        // Back removes PREMIUM and leaves the drawer running.
        drawer.onBackPressed();
        settle();
        assertNull(drawer.getFragmentManager().findFragmentByTag("PREMIUM"));
        assertFalse(drawer.isFinishing());
    }

    @Test
    public void siteLinksOpenTheBrowser() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Works before login: the site name opens a browser intent for the site.
        login.findViewById(R.id.z1SiteName).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.company.example", browser.getDataString());
    }
}
