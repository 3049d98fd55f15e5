// Stand-in for the Account Kit skin (the log-in screen's look): skin, colour, background, tint.
package com.facebook.accountkit.ui;

import java.io.Serializable;

/**
 * Only stores the skin, colour, background and tint; the Account Kit SkinManager uses them to
 * style the log-in screen.
 */
public class SkinManager implements Serializable {
    public enum Skin {
        TRANSLUCENT
    }

    public enum Tint {
        BLACK
    }

    private final Skin skin;
    private final int primaryColor;
    private final int backgroundImage;
    private final Tint tint;
    private final double tintIntensity;

    public SkinManager(Skin skin, int primaryColor, int backgroundImage, Tint tint, double tintIntensity) {
        this.skin = skin;
        this.primaryColor = primaryColor;
        this.backgroundImage = backgroundImage;
        this.tint = tint;
        this.tintIntensity = tintIntensity;
    }
}
