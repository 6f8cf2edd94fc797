/*
 * Appearance settings for the payment dialog, moved between a Bundle and public fields.
 * newInstance and toBundle use the same six keys, so newInstance(a.toBundle()) gives back the same
 * values.
 */
package com.garvevio.payment.common.model;

import android.os.Bundle;

/**
 * Look of the payment dialog; style 1 uses a toolbar with these title and colours.
 */
public class GarveVioArguments {
    public int style;
    public String title;
    public int titleTextAppearance;
    public int textColor;
    public int navigationIcon;
    public int navigationColor;

    /**
     * Never null: without a bundle the defaults stay.
     */
    public static GarveVioArguments newInstance(Bundle bundle) {
        GarveVioArguments arguments = new GarveVioArguments();
        // When the bundle lacks a key, the value falls back to Bundle's default: 0 for the int
        // fields and null for title. Example: a bundle holding only "style" = 1 yields style 1 and
        // every other field at 0 or null.
        if (bundle != null) {
            arguments.style = bundle.getInt("style");
            arguments.title = bundle.getString("title");
            arguments.titleTextAppearance = bundle.getInt("titleTextAppearance");
            arguments.textColor = bundle.getInt("textColor");
            arguments.navigationIcon = bundle.getInt("navigationIcon");
            arguments.navigationColor = bundle.getInt("navigationColor");
        }
        return arguments;
    }

    /**
     * All six keys are written, even a null title, so a later read never depends on a key being
     * missing.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        bundle.putString("title", title);
        bundle.putInt("titleTextAppearance", titleTextAppearance);
        bundle.putInt("textColor", textColor);
        bundle.putInt("navigationIcon", navigationIcon);
        bundle.putInt("navigationColor", navigationColor);
        return bundle;
    }
}
