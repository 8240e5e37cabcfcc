/*
 * Holds the two style resource ids that ThemeManager assigns per theme.
 */
package net.galnorio.janetter.android.colors;

public class ThemeStyles {
  public static int clickableStyle;
  public static int profileLinkStyle;
}
