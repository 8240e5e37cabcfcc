package net.galnorio.janetter.android.colors;

/**
 * Color resource ids of the current theme.
 * ThemeManager.applyThemeResources sets every field for the current theme; they stay 0 until a
 * ThemeManager has loaded a theme.
 */
public class ColorIds {
  public static int accent;
  public static int contentText;
  public static int inverseText;
  public static int accentAlt;
  public static int inverseTextAlt;
  public static int subText;
  public static int text;
  public static int markerReply;
  public static int markerMyTweet;
  public static int gapText;
}
