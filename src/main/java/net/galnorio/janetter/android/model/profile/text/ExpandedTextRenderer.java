/*
 * Overrides DisplayTextRenderer so that URL and media entities are replaced with their expandedUrl
 * instead of their displayUrl, while building works as in EntityText.
 */
package net.galnorio.janetter.android.model.profile.text;

import net.galnorio.janetter.android.model.profile.Entities;

/**
 * expandedUrlを使用したテキストを表示する。
 */
public class ExpandedTextRenderer extends DisplayTextRenderer {

	public ExpandedTextRenderer(String text) {
		super(text);
	}

	@Override
	protected String formatUrl(Entities.Url url) {
		return String.format("%s", url.expandedUrl);
	}

	@Override
	protected String formatMedia(Entities.Media media) {
		return String.format("%s", media.expandedUrl);
	}

}
