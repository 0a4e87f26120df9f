package com.velnotro.laundryBox.model;

/**
 * One offer banner on the main screen. The image path starts as "" so that callers can
 * compare it before a response has set it.
 */
public class Banner {
    private String banner_image = "";

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }
}
