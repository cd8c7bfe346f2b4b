/*
 * Supplies fixed default settings for an app bar, plus the upper and lower bounds for them,
 * through static methods that keep no state. Each value is recomputed on every call. Sizes taken
 * from density-independent units are turned into pixels with the display metrics of the Context
 * passed in. Most upper bounds that take a Context scale with the shorter screen side. Defaults
 * such as timings, heights and transparencies sit inside the range given by their matching Max and
 * Min methods.
 */
package infamous.apps.appsbar;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

public class Values {

    /**
     * Converts 40 dp to pixels and truncates the result. At density 2.0 this gives 80 px, and at
     * density 1.5 it gives exactly 60 px.
     */
    public static int iconSize(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, context.getResources().getDisplayMetrics());
    }

    public static int iconPadding(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the four-character text "null", not a null reference, so callers must compare it
     * with equals rather than with a null check.
     */
    public static String iconPack() {
        return "null";
    }

    public static int iconTransparency() {
        return 0;
    }

    public static int iconColor() {
        return Color.WHITE;
    }

    public static String backgroundImage() {
        return "null";
    }

    public static boolean backgroundWallpaper() {
        return false;
    }

    /**
     * The int 25 widens to a float before conversion, so the result is the same as passing 25F. At
     * density 3.0 this gives 75 px.
     */
    public static int backgroundShadowWidth(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
    }

    public static int backgroundShadowColor() {
        return Color.BLACK;
    }

    /**
     * 1 dp is truncated after conversion, so at density 2.75 the corner size is 2 px, not 3.
     */
    public static int backgroundCorners(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, context.getResources().getDisplayMetrics());
    }

    /**
     * The default of 75 lies within the 0 to 100 range whose top is backgroundTransparencyMax.
     */
    public static int backgroundTransparency() {
        return 75;
    }

    public static int backgroundColor() {
        return Color.WHITE;
    }

    public static int backgroundDim() {
        return 0;
    }

    public static String textTypeface() {
        return "Sans";
    }

    public static boolean textStyleBold() {
        return false;
    }

    public static boolean textStyleItalic() {
        return false;
    }

    public static boolean textStyleInLine() {
        return true;
    }

    public static boolean signaturesNextToTheIcons() {
        return false;
    }

    public static int textSize(Context context) {
        return 0;
    }

    public static int textPadding(Context context) {
        return 0;
    }

    public static int textTransparency() {
        return 0;
    }

    public static int textColor() {
        return Color.BLACK;
    }

    public static int textShadowRadius() {
        return 0;
    }

    public static int textShadowColor() {
        return Color.BLACK;
    }

    public static int columns() {
        return 1;
    }

    public static int verticalSpace() {
        return 0;
    }

    public static int horizontalSpace() {
        return 0;
    }

    /**
     * The default of 100 equals barHeightMax, so it sits at the top of the 10 to 100 range that
     * barHeightMin and barHeightMax allow.
     */
    public static int barHeight() {
        return 100;
    }

    public static int barGravity() {
        return Gravity.CENTER;
    }

    public static int barXOffset() {
        return 0;
    }

    public static boolean indicatorModeTab() {
        return true;
    }

    /**
     * The Context is not used for any conversion, so the value stays 30 at every density. It lies
     * in the 20 to 100 range set by indicatorTabWidthMin and indicatorTabWidthMax.
     */
    public static int indicatorTabWidth(Context context) {
        return 30;
    }

    public static int indicatorTabHeight() {
        return 25;
    }

    public static int indicatorTabYOffset() {
        return 15;
    }

    public static int indicatorTabTransparency() {
        return 40;
    }

    public static int indicatorTabColor() {
        // The colour text is parsed again on every call. Color.parseColor treats a six-digit form
        // as fully opaque, so the alpha byte is always 0xFF.
        return Color.parseColor("#0097A7");
    }

    public static int indicatorArrowSize() {
        return 15;
    }

    public static int indicatorArrowYOffset() {
        return 45;
    }

    public static int indicatorArrowTransparency() {
        return 30;
    }

    public static int indicatorArrowColor() {
        return Color.BLACK;
    }

    public static boolean hideSecondBar() {
        return false;
    }

    public static boolean hideOnClick() {
        return true;
    }

    public static boolean hideAfterClicked() {
        return true;
    }

    public static boolean isAutohideEnabled() {
        return false;
    }

    /**
     * This delay of 5000 lies in the 1500 to 20000 range set by autohideMin and autohideMax.
     */
    public static int autohide() {
        return 5000;
    }

    public static boolean openTranslation() {
        return true;
    }

    public static boolean openAlpha() {
        return true;
    }

    public static boolean openScale() {
        return false;
    }

    /**
     * The default of 400 lies in the 100 to 2000 range set by openMin and openMax. The value from
     * close below uses the same bounds.
     */
    public static int open() {
        return 400;
    }

    public static boolean closeTranslation() {
        return true;
    }

    public static boolean closeAlpha() {
        return true;
    }

    public static boolean closeScale() {
        return false;
    }

    public static int close() {
        return 400;
    }

    public static boolean clickAlpha() {
        return true;
    }

    public static boolean clickScale() {
        return false;
    }

    public static boolean clickRotation() {
        return false;
    }

    /**
     * The default of 150 is capped at 500 by clickMax. No lower bound method exists for it, unlike
     * open and close.
     */
    public static int click() {
        return 150;
    }

    public static String iconAnimation() {
        return "alpha";
    }

    /**
     * The default of 400 lies in the 100 to 1000 range from iconMin and iconMax. The value 450
     * from text below uses the same range through textMin and textMax.
     */
    public static int icon() {
        return 400;
    }

    public static String textAnimation() {
        return "alpha";
    }

    public static int text() {
        return 450;
    }

    public static boolean whenOpenBar() {
        return true;
    }

    public static boolean whenCloseBar() {
        return true;
    }

    public static boolean whenClickIcon() {
        return true;
    }

    /**
     * The default of 0 sits at the bottom of a range capped by vibrationMax at 1000. No Min method
     * exists for it.
     */
    public static int vibration() {
        return 0;
    }

    public static int iconSizeMax(Context context) {
        // The bound is one third of the shorter screen side, so it is the same in portrait and
        // landscape. For 1080 by 1920 it is 360. When both sides are equal, the height branch
        // gives the same value.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 3 : displayMetrics.heightPixels / 3;
    }

    public static int iconPaddingMax(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses one sixth of the shorter side, truncated by integer division. For a 1080 px short
        // side this gives 180.
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 6 : displayMetrics.heightPixels / 6;
    }

    public static int iconTransparencyMax() {
        return 100;
    }

    public static int backgroundShadowWidthMax(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses one eighth of the shorter side. For 1080 this gives 135, and for 720 it gives 90.
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 8 : displayMetrics.heightPixels / 8;
    }

    public static int backgroundCornersMax(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses one fortieth of the shorter side, truncated. For 1080 this gives 27, and for 1000
        // it gives 25.
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 40 : displayMetrics.heightPixels / 40;
    }

    public static int backgroundTransparencyMax() {
        return 100;
    }

    public static int backgroundDimMax() {
        return 100;
    }

    public static int textSizeMax(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses one tenth of the shorter side. For 1080 this gives 108.
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 10 : displayMetrics.heightPixels / 10;
    }

    public static int textPaddingMax(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the same one-fortieth bound as backgroundCornersMax, so for 1080 it also gives 27.
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 40 : displayMetrics.heightPixels / 40;
    }

    public static int textTransparencyMax() {
        return 100;
    }

    /**
     * Uses one fortieth again. For 720 this gives 18.
     */
    public static int textShadowRadiusMax(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 40 : displayMetrics.heightPixels / 40;
    }

    /**
     * Vertical and horizontal spacing share the same one-third bound as iconSizeMax, so all three
     * give 360 for a 1080 px short side.
     */
    public static int verticalSpaceMax(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 3 : displayMetrics.heightPixels / 3;
    }

    public static int horizontalSpaceMax(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels / 3 : displayMetrics.heightPixels / 3;
    }

    /**
     * Takes a Context but returns the constant 100, which equals the default from barHeight.
     */
    public static int barHeightMax(Context context) {
        return 100;
    }

    /**
     * The default from barXOffset, which is 0, sits at the bottom of this 0 to 90 range.
     */
    public static int barXOffsetMax(Context context) {
        return 90;
    }

    public static int indicatorTabHeightMax() {
        return 100;
    }

    public static int indicatorTabWidthMax() {
        return 100;
    }

    public static int indicatorTabYOffsetMax() {
        return 100;
    }

    public static int indicatorTabTransparencyMax() {
        return 100;
    }

    public static int indicatorArrowSizeMax() {
        return 100;
    }

    public static int indicatorArrowYOffsetMax() {
        return 100;
    }

    public static int indicatorArrowTransparencyMax() {
        return 100;
    }

    public static int autohideMax() {
        return 20000;
    }

    public static int openMax() {
        return 2000;
    }

    public static int closeMax() {
        return 2000;
    }

    public static int clickMax() {
        return 500;
    }

    public static int iconMax() {
        return 1000;
    }

    public static int textMax() {
        return 1000;
    }

    public static int vibrationMax() {
        return 1000;
    }

    /**
     * Returns a raw 10 with no dp conversion, whereas iconSize returns a value already converted
     * to pixels.
     */
    public static int iconSizeMin(Context context) {
        return 10;
    }

    public static int barHeightMin() {
        return 10;
    }

    public static int indicatorTabHeightMin() {
        return 10;
    }

    /**
     * The default tab width of 30 lies above this lower bound of 20.
     */
    public static int indicatorTabWidthMin() {
        return 20;
    }

    /**
     * The default arrow size of 15 lies in the 5 to 100 range from this method and
     * indicatorArrowSizeMax.
     */
    public static int indicatorArrowSizeMin() {
        return 5;
    }

    public static int closeMin() {
        return 100;
    }

    public static int openMin() {
        return 100;
    }

    public static int iconMin() {
        return 100;
    }

    public static int textMin() {
        return 100;
    }

    /**
     * Sets the floor of the autohide range at 1500, below the default of 5000.
     */
    public static int autohideMin() {
        return 1500;
    }
}
