/*
 * Keeps one shared mute store over the "mute_app" table. The first getInstance call creates it and
 * loads the stored rows; later calls return that same object.
 */
package net.galnorio.janetter.android.model.mute;

import android.content.Context;

public class MuteAppStore extends MuteStore {
	private static MuteAppStore instance;

	protected MuteAppStore(Context context) {
		super(context);
	}

	public static MuteAppStore getInstance(Context context) {
		if (MuteAppStore.instance == null) {
			MuteAppStore.instance = new MuteAppStore(context);
		}

		return MuteAppStore.instance;
	}

	@Override
	protected String getTableName() {
		return "mute_app";
	}
}
