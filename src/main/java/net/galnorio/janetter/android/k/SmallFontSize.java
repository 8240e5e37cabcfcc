/*
 * Preset with caption 10, body 12, header 14 and title 16, two below NormalFontSize in each.
 */
package net.galnorio.janetter.android.k;

public class SmallFontSize extends FontSize
{
  @Override
  public int getCaptionSize()
  {
    return 10;
  }

  @Override
  public int getBodySize()
  {
    return 12;
  }

  @Override
  public int getHeaderSize()
  {
    return 14;
  }

  @Override
  public int getTitleSize()
  {
    return 16;
  }
}
