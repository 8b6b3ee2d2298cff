/*
 * Drives the app through its real screens against CmsServer to check two server rules. A refused
 * api key ends the session with a "Login Expired" toast from the profile, TV and premium screens.
 * Other server errors only show their message as a toast and leave the user and session as they
 * were. Each test begins with freshStart.
 */
package com.rentalor.app;

import static com.rentalor.app.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import com.google.gson.Gson;
import com.rentalor.app.data.User;
import com.rentalor.app.fragment.PremiumFragment;
import com.z1.international.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    @Before
    public void start() throws Exception {
        freshStart();
    }

    /** A member whose api key the CMS no longer takes. */
    private static void expireKey() {
        // Only the id and the key are kept, so the id still names a member while every request
        // sent with this key is refused.
        Constants.USER = new Gson().fromJson(
                "{\"user_id\":" + Constants.USER.getUserId() + ",\"api_key\":\"expired\"}", User.class);
    }

    private static Fragment open(DrawerActivity drawer, int entry) {
        drawer.findViewById(entry).performClick();
        // Without settle, the content frame could still hold the previous screen when it is read.
        settle();
        return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void expiredKeyEndsTheSession() {
        for (int entry : new int[]{R.id.side_profile, R.id.side_tv}) {
            // Each pass signs up a new address built from the entry's id, since a second sign-up
            // with one address is refused as already registered.
            DrawerActivity drawer = signUp("expired" + entry + "@mail.example", "pw");
            expireKey();
            Fragment screen = open(drawer, entry);
            // The profile screen sends its request only on Update, while opening the TV screen is
            // enough on its own.
            if (entry == R.id.side_profile) {
                screen.getView().findViewById(R.id.updateBtn).performClick();
            }
            waitFor(drawer::isFinishing);
            assertEquals("Login Expired. Please relogin", latestToast());
        }

        DrawerActivity drawer = signUp("expired-order@mail.example", "pw");
        expireKey();
        PremiumFragment premium = new PremiumFragment();
        // commitNow attaches the fragment at once, so its view and buy button exist on the next
        // line.
        drawer.getFragmentManager().beginTransaction().add(R.id.content_frame, premium, "PREMIUM").commitNow();
        premium.getView().findViewById(R.id.buyBtn).performClick();
        waitFor(drawer::isFinishing);
        assertEquals("Login Expired. Please relogin", latestToast());
    }

    @Test
    public void serverErrorsShowAsToasts() {
        // Registers the "taken" address, then logs out, so the profile update below collides with
        // it.
        signUp("taken@mail.example", "pw").logout();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.loginEditText, "nobody@mail.example");
        type(login, R.id.passwordEditText, "pw");
        login.findViewById(R.id.loginBtn).performClick();
        waitForToast("Invalid email or password");
        // A failed login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        DrawerActivity drawer = signUp("other@mail.example", "pw");
        Fragment profile = open(drawer, R.id.side_profile);
        type(drawer, R.id.emailEditText, "taken@mail.example");
        profile.getView().findViewById(R.id.updateBtn).performClick();
        waitForToast("Email already registered");
        // Unlike the expired key, this refused update leaves the stored email and the session
        // unchanged.
        assertEquals("other@mail.example", Constants.USER.getEmail());
        assertTrue(!drawer.isFinishing());
    }
}
