/*
 * Smallest preset: caption 8, body 10, header 12 and title 14, two below SmallFontSize in each.
 */
package net.galnorio.janetter.android.k;

public class TinyFontSize extends FontSize
{
  @Override
  public int getCaptionSize()
  {
    return 8;
  }

  @Override
  public int getBodySize()
  {
    return 10;
  }

  @Override
  public int getHeaderSize()
  {
    return 12;
  }

  @Override
  public int getTitleSize()
  {
    return 14;
  }
}
