package com.rentalor.app;

import static com.rentalor.app.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.z1.international.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    @Before
    public void start() throws Exception {
        freshStart();
    }

    @Test
    public void logInChecksFieldsThenOpensTheDrawer() {
        signUp("login@mail.example", "secret").logout();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Please enter a valid email", latestToast());
        type(login, R.id.loginEditText, "login@mail.example");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Password cannot be empty", latestToast());
        type(login, R.id.passwordEditText, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        waitForToast("Invalid email or password");
        type(login, R.id.passwordEditText, "secret");
        login.findViewById(R.id.loginBtn).performClick();
        DrawerActivity drawer = next(login, DrawerActivity.class);
        assertNotNull(Constants.USER.getApiKey());
        assertEquals("Z1 Premium", Constants.PACKAGE.getName());
        assertNotNull(drawer.getFragmentManager().findFragmentByTag("HOME"));

        LoginActivity again = launch(LoginActivity.class, new Intent());
        next(again, DrawerActivity.class);
    }
}
