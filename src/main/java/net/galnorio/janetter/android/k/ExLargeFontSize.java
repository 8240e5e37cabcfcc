/*
 * Largest preset: caption 16, body 18, header 20 and title 22, each two above LargeFontSize.
 */
package net.galnorio.janetter.android.k;

public class ExLargeFontSize extends FontSize
{
  @Override
  public int getCaptionSize()
  {
    return 16;
  }

  @Override
  public int getBodySize()
  {
    return 18;
  }

  @Override
  public int getHeaderSize()
  {
    return 20;
  }

  @Override
  public int getTitleSize()
  {
    return 22;
  }
}
