/*
 * Holds one int identifier, set once when the class first initializes.
 */
package app.resources;

public final class MenuIds {
    public static final int menuItem;

    static {
        menuItem = 2131296262;
    }
}
