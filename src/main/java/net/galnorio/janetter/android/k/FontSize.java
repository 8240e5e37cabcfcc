/*
 * Four text sizes per preset, which each shown subclass raises in steps of two.
 */
package net.galnorio.janetter.android.k;

public abstract class FontSize
{
  public abstract int getBodySize();

  public abstract int getCaptionSize();

  public abstract int getHeaderSize();

  public abstract int getTitleSize();
}
