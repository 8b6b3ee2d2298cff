/*
 * Helpers that run the app from LoginActivity under Robolectric. freshStart clears the app's
 * static state and starts CmsServer, and launch builds an activity through its full lifecycle.
 * next follows the intent one activity started into the activity that intent names. signUp and
 * logIn chain these through the real screens and return the DrawerActivity that a successful login
 * opens, so a test begins signed in.
 */
package com.rentalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.rentalor.app.api.VolleySingleton;
import com.welrenex.molpaysdk.PaymentTestSupport;
import com.z1.international.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.CmsServer;

/** Runs the app from LoginActivity against the CMS stand-in. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The CMS up, and the app's process state as at a fresh start. */
    static CmsServer freshStart() throws Exception {
        // Static fields outlive a test, so the user, package, preferences singleton and request
        // queue are cleared before each one.
        Constants.USER = null;
        Constants.PACKAGE = null;
        Field prefs = SharedPreferencesHelper.class.getDeclaredField("sInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        if (VolleySingleton.mRequestQueue != null) {
            // Pending requests are cancelled and the queue is stopped before the instance is
            // dropped, so an earlier test's responses cannot arrive in this one.
            VolleySingleton.mRequestQueue.cancelAll(request -> true);
            VolleySingleton.mRequestQueue.stop();
        }
        Field volley = VolleySingleton.class.getDeclaredField("mInstance");
        volley.setAccessible(true);
        volley.set(null, null);
        return CmsServer.start();
    }

    static void waitFor(BooleanSupplier condition) {
        PaymentTestSupport.waitFor(condition);
    }

    /** Lets a second pass, so animations and drawer slides end. */
    static void settle() {
        // Moves the main looper's clock on by one second and runs everything that falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for activity to start another activity of type, and launches it. */
    static <T extends Activity> T next(Activity activity, Class<T> type) {
        // The one-element array lets the lambda keep the intent, because getNextStartedActivity
        // takes it off the queue and a second call would not return it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Fails with the started intent in the message when it names a different activity.
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0]);
        }
        // The same intent is passed on so its extras reach the new activity.
        return launch(type, started[0]);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(latestToast()));
    }

    /** Signs up from the login screen; the login that follows opens DrawerActivity. */
    static DrawerActivity signUp(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.signUpBtn).performClick();
        // The sign-up intent is kept because receiveResult needs the very intent that was started
        // to match the result to its request.
        Intent[] intent = {shadowOf(login).getNextStartedActivity()};
        SignUpActivity signUp = launch(SignUpActivity.class, intent[0]);
        type(signUp, R.id.nameEditText, "Ann Lee");
        type(signUp, R.id.mobileEditText, "0123456789");
        type(signUp, R.id.emailEditText, email);
        type(signUp, R.id.passwordEditText, password);
        ((ToggleButton) signUp.findViewById(R.id.signup_toggle_agree)).setChecked(true);
        signUp.findViewById(R.id.signUpBtn).performClick();
        waitFor(signUp::isFinishing);
        // The two activities were built apart, so the code and data SignUpActivity set are handed
        // to the login screen by hand; the login that follows starts DrawerActivity.
        shadowOf(login).receiveResult(intent[0], shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        return next(login, DrawerActivity.class);
    }

    /** Logs in on a new login screen, up to the DrawerActivity it opens. */
    static DrawerActivity logIn(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.loginEditText, email);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginBtn).performClick();
        return next(login, DrawerActivity.class);
    }
}
