/*
 * Middle preset: caption 12, body 14, header 16 and title 18, with neighbouring presets two apart.
 */
package net.galnorio.janetter.android.k;

public class NormalFontSize extends FontSize
{
  @Override
  public int getCaptionSize()
  {
    return 12;
  }

  @Override
  public int getBodySize()
  {
    return 14;
  }

  @Override
  public int getHeaderSize()
  {
    return 16;
  }

  @Override
  public int getTitleSize()
  {
    return 18;
  }
}
