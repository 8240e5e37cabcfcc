/*
 * Shared mute store over the "mute_word" table. The first getInstance call builds it, loading
 * every stored row, and later calls return it as is.
 */
package net.galnorio.janetter.android.model.mute;

import android.content.Context;

public class MuteWordStore extends MuteStore {
    private static MuteWordStore instance;

    protected MuteWordStore(Context context) {
        super(context);
    }

    public static MuteWordStore getInstance(Context context) {
        if (MuteWordStore.instance == null) {
            MuteWordStore.instance = new MuteWordStore(context);
        }

        return MuteWordStore.instance;
    }

    @Override
    protected String getTableName() {
        return "mute_word";
    }

}
