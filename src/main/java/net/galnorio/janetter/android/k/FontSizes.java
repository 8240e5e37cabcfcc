/*
 * Registers one shared FontSize per size-preference key, reading the five key strings through
 * AppSettings once at class initialization, and getFontSize maps a stored key to its preset.
 */
package net.galnorio.janetter.android.k;

import java.util.HashMap;

import net.galnorio.janetter.android.AppSettings;
import net.galnorio.janetter.android.pro.R;

public class FontSizes
{
  private static final String exlargeKey;
  private static final String largeKey;
  private static final String normalKey;
  private static final HashMap<String, FontSize> sizes;
  private static final String smallKey;
  private static final String tinyKey;

  static
  {
    tinyKey = AppSettings.getString(R.string.pref_font_size_tiny);
    smallKey = AppSettings.getString(R.string.pref_font_size_small);
    normalKey = AppSettings.getString(R.string.pref_font_size_normal);
    largeKey = AppSettings.getString(R.string.pref_font_size_large);
    exlargeKey = AppSettings.getString(R.string.pref_font_size_exlarge);
    sizes = new HashMap();
    sizes.put(tinyKey, new TinyFontSize());
    sizes.put(smallKey, new SmallFontSize());
    sizes.put(normalKey, new NormalFontSize());
    sizes.put(largeKey, new LargeFontSize());
    sizes.put(exlargeKey, new ExLargeFontSize());
  }

  /**
   * Returns null for any unregistered key. If two keys resolved to the same string, the later put
   * would win.
   */
  public static FontSize getFontSize(String key)
  {
    return (FontSize)sizes.get(key);
  }
}
