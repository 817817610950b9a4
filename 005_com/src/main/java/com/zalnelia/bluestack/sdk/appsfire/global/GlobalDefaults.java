/*
 * Holds shared defaults for an ad UI as mutable public statics: asset paths of fonts, fixed
 * English prompt and button texts, and integer sizes for icons, padding, margins, text, dialogs,
 * images and buttons. Since none is final, any code can overwrite a value at runtime and every
 * later reader sees the change. The ints carry no unit here; their meaning depends on where they
 * are applied.
 */
package com.zalnelia.bluestack.sdk.appsfire.global;

public abstract class GlobalDefaults {

    /*
    Font asset paths
     */
    public static String fontLight = "fonts/metropolis_light.ttf";
    public static String fontMedium = "fonts/metropolis_medium.ttf";
    public static String fontRegular = "fonts/liberation_sans_regular.ttf";

    /*
    Global Texts
     */
    public static String downloadPrompt = "Download now?";
    public static String yesText = "Yes";
    public static String noText = "No";
    public static String downloadNowKey = "downLoadNow";
    public static String defaultCtaText = "Download now";
    public static String confirmLabel = "Yes";
    public static String cancelLabel = "NO";


    /*
    Global dimensions
     */
    public static int iconSizeLarge = 80;
    public static int paddingSmall = 10;
    public static int textSizeMedium = 19;
    public static int dialogHeight = 38;

    public static int marginSmall = 10;
    public static int marginMedium = 15;
    public static int marginLarge = 20;
    public static int textSizeSmall = 16;

    public static int dialogWidth = 40;

    public static int spacing = 20;
    public static int imageWidth = 162;
    public static int imageHeight = 200;

    public static int maxWidth = 100;
    public static int maxHeight = 120;

    public static int buttonPadding = 20;
    public static int buttonHeight = 60;


    public static int titleSize = 18;


    public static int subtitleSize = 22;
    public static int bodySize = 18;

}
