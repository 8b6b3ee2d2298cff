/*
 * Holds app-wide static state: the signed-in user, the current package, the base API address and
 * the video categories. Other classes read and overwrite these fields directly.
 */
package com.rentalor.app;

import com.rentalor.app.data.User;

public class Constants {
    public static User USER;
    public static com.rentalor.app.data.Package PACKAGE;
    public static final String API = " http://cms.company.example/api/";

    public enum VIDEO_TYPE {
        TRAINING,
        LIVE,
        TV;
    }

}
