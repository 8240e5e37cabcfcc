/*
 * Renders entity text with each URL and media entity replaced by its displayUrl, keeping
 * EntityText's mention format and the hashtag's own text.
 */
package net.galnorio.janetter.android.model.profile.text;

import net.galnorio.janetter.android.model.profile.Entities;

/**
 * displayUrlを使用したテキストを表示する。
 */
public class DisplayTextRenderer extends EntityText {

	public DisplayTextRenderer(String text) {
		super(text);
	}

	@Override
	protected String formatUrl(Entities.Url url) {
		return String.format("%s", url.displayUrl);
	}

	@Override
	protected String formatMedia(Entities.Media media) {
		return String.format("%s", media.displayUrl);
	}
	
}
