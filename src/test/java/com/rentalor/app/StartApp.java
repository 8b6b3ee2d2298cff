/*
 * Starts CmsServer, then PaymentGateway with the merchant credentials from the app's string
 * resources. It then creates LoginActivity through its full lifecycle and prints the texts its
 * window shows, one per line, in depth-first order.
 */
package com.rentalor.app;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.z1.international.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CmsServer;
import standin.PaymentGateway;

/**
 * Starts the app as its host does: the stand-ins up, then the launcher activity, LoginActivity,
 * under Robolectric; prints what its first screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CmsServer.start();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The five resource strings go in this order: user name, password, merchant id, app name,
        // verification key.
        PaymentGateway.start(res.getString(R.string.mp_username), res.getString(R.string.mp_password),
                res.getString(R.string.mp_merchant_ID), res.getString(R.string.mp_app_name),
                res.getString(R.string.mp_verification_key));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        System.out.println("Started " + login.getComponentName().getClassName() + ". The screen shows:");
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning before the children skips a hidden view's whole subtree, so text inside a gone
        // or invisible layout never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
