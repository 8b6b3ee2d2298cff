/*
 * Groups the callback interfaces that Z1Service detects with instanceof on the Fragment or Context
 * given to its constructor. A screen implements only the ones it needs. Each onError receives
 * either the server's "error" text or the Volley error message, which may be null.
 */
package com.rentalor.app.api;

import com.rentalor.app.data.User;
import com.rentalor.app.data.Video;

import java.util.ArrayList;

public class Z1ServiceCallback {

    public interface LoggedInCallback {
        void onLoggedIn(User user);
        void onError(String error);
    }

    public interface RegisterCallback {
        void onRegisterSuccess();
        void onError(String error);
    }

    public interface ForgotPasswordCallback {
        void onForgotPasswordSuccess();
        void onError(String error);
    }

    public interface TVYearsCallback {
        void onGetYear(ArrayList<String> years);
        /**
         * Called when the years request fails with a JSON parse message, and not for an "error"
         * field, since the years listener never checks one.
         */
        void onNoAuthentication();
        void onError(String error);
    }

    public interface UpdateProfileCallback {
        void onUpdateProfileSuccess(User user);
        void onNoAuthentication();
        void onError(String error);
    }

    public interface TVByYearCallback {
        /**
         * Receives the lists from tvByYear, trainingByYear and live alike.
         */
        void onGetVideo(ArrayList<Video> videos);
        void onNoAuthentication();
        void onError(String error);
    }

    public interface PackageCallback {
        void onGetPackage(com.rentalor.app.data.Package userPackage);
        void onError(String error);
    }

    public interface AddOrderCallback {
        void onAddOrderSuccess(int orderId);
        void onNoAuthentication();
        void onError(String error);
    }

    public interface UpdateOrderCallback {
        /**
         * statusCode is the one passed to updateOrder, and user is parsed from the response.
         */
        void onUpdateOrderSuccess(String statusCode, User user);
        void onNoAuthentication();
        void onError(String error);
    }
}
