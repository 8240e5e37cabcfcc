/*
 * Preset with caption 14, body 16, header 18 and title 20, two above NormalFontSize in each.
 */
package net.galnorio.janetter.android.k;

public class LargeFontSize extends FontSize
{
  @Override
  public int getCaptionSize()
  {
    return 14;
  }

  @Override
  public int getBodySize()
  {
    return 16;
  }

  @Override
  public int getHeaderSize()
  {
    return 18;
  }

  @Override
  public int getTitleSize()
  {
    return 20;
  }
}
