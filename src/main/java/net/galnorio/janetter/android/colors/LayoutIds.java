package net.galnorio.janetter.android.colors;

/**
 * Layout resource ids of the current theme.
 * ThemeManager.applyThemeResources sets every field for the current theme; they stay 0 until a
 * ThemeManager has loaded a theme.
 */
public class LayoutIds {
  public static int tweetRow;
  public static int messageUserListRow;
  public static int profile;
  public static int loading;
  public static int userListRow;
  public static int listsListRow;
  public static int tweetExpandRow;
  public static int listDescription;
  public static int tweetQuoteBlock;
  public static int fragmentOneTweet;
}
