/*
 * Holds four consecutive int identifiers, 2131099804 through 2131099807, assigned once at class
 * initialization.
 */
package app.resources;

public final class ColorIds {
    public static final int colorOne, colorTwo, colorThree, colorFour;

    static {
        colorOne = 2131099804;
        colorTwo = 2131099805;
        colorThree = 2131099806;
        colorFour = 2131099807;
    }
}
