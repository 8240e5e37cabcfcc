/*
 * Holds two int identifiers, assigned once by the static block below.
 */
package app.resources;

public final class AttrIds {
    public static final int attrOne, attrTwo;

    static {
        attrOne = 2130772000;
        attrTwo = 2130772001;
    }
}
