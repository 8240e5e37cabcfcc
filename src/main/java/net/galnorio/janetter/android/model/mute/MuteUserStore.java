/*
 * Keeps one shared mute store over the "mute_user" table. The first getInstance call creates it
 * and loads its rows; later calls return that same object.
 */
package net.galnorio.janetter.android.model.mute;

import android.content.Context;

public class MuteUserStore extends MuteStore {
	private static MuteUserStore instance;

	protected MuteUserStore(Context context) {
		super(context);
	}

	public static MuteUserStore getInstance(Context context) {
		if (MuteUserStore.instance == null) {
			MuteUserStore.instance = new MuteUserStore(context);
		}

		return MuteUserStore.instance;
	}

	@Override
	protected String getTableName() {
		return "mute_user";
	}
}
