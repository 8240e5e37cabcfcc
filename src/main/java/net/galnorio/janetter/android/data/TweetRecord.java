/*
 * Read-only view of one cached tweet: each getter maps to one column of the tweets table, and
 * TweetTable reads all of them when it writes a row, either through ContentValues or through bound
 * statement parameters.
 */
package net.galnorio.janetter.android.data;

public interface TweetRecord {

  public long getId();

  public long getUserId();

  public String getUserScreenName();

  public String getUserName();

  public String getUserProfileImageUrl();

  public boolean isUserProtect();

  public String getText();

  public String getEntities();

  public boolean isFavorited();

  public String getSource();

  public long getCreatedAt();

  public String getGeo();

  public long getInReplyToStatusId();

  public long getInReplyToUserId();

  public String getInReplyToUserScreenName();

  public long getRetweetCount();

  public boolean isRetweetedByMe();

  public long getMyRetweetId();

  public long getRetweetId();

  public long getRetweetUserId();

  public String getRetweetUserScreenName();

  public String getRetweetUserName();

  public String getRetweetUserProfileImageUrl();

  public boolean isRetweetUserProtect();

  /**
   * Read into the gap column and stored as an integer through booleanToInt, like the other boolean
   * getters.
   */
  public boolean isGap();

  public long getQuoteId();

  public long getQuoteUserId();

  public String getQuoteUserScreenName();

  public String getQuoteUserName();

  public String getQuoteBody();

  public String getQuoteEntities();
}
