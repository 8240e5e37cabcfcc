package net.galnorio.janetter.android.model.mute;

import android.content.Context;

import java.util.List;

/**
 * Access to the mute store of one mute type: 0 users, 1 words, 2 clients (sources).
 */
public class MuteRepository {

    public static final int TYPE_USER = 0;
    public static final int TYPE_WORD = 1;
    public static final int TYPE_APP = 2;

    private final MuteStore store;

    private MuteRepository(MuteStore store) {
        this.store = store;
    }

    public static MuteRepository forType(Context context, int type) {
        return new MuteRepository(createStore(context, type));
    }

    /**
     * The store singleton of the type. Any other type throws IllegalArgumentException.
     */
    public static MuteStore createStore(Context context, int type) {
        switch (type) {
            case TYPE_USER:
                return MuteUserStore.getInstance(context);
            case TYPE_WORD:
                return MuteWordStore.getInstance(context);
            case TYPE_APP:
                return MuteAppStore.getInstance(context);
            default:
                throw new IllegalArgumentException("Unknown mute type: " + type);
        }
    }

    public void add(MuteItem item) {
        store.addItem(item);
    }

    public void remove(MuteItem item) {
        store.removeItem(item);
    }

    /**
     * Stores the item under its key: addItem inserts it, or rewrites the row already stored there.
     */
    public void update(MuteItem item) {
        store.addItem(item);
    }

    public List<MuteItem> getItems() {
        return store.getItems();
    }
}
