/*
 * Callback that receives a match's value, text and integer type.
 */
package net.galnorio.janetter.android.j;

public abstract interface FilterObserver
{
  public abstract void onFilterMatch(String value, String text, int type);
}
