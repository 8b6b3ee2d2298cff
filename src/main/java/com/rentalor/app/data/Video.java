/*
 * Four string fields with getters only. Image and url are kept as given, with no parsing or
 * checking.
 */
package com.rentalor.app.data;

/**
 * A video of the CMS catalogue.
 */
public class Video {
    private String title;
    private String caption;
    private String image;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
