/*
 * Base for the navigation menu list adapters. Every row is inflated from one row layout and
 * carries a RowHolder tag. getView reuses a recycled view when one is given and then hands the
 * view and item to the subclass's bindView. The static iconForKey maps a timeline key to its menu
 * icon.
 */
package net.galnorio.janetter.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.TimelineKey;

public abstract class MenuItemAdapter<T> extends ListAdapterBase<T> {
    private static final String logTag = MenuItemAdapter.class.getSimpleName();

    public MenuItemAdapter(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The checks run in order and the first match wins. Retweet-by-me and retweet-of-me keys keep
     * the default retweet icon, and keys that match no check get the gear icon.
     */
    public static int iconForKey(String key) {
        TimelineKey tlKey = new TimelineKey(key);
        int iconRes = R.drawable.retweet_icon;
        
        if (tlKey.isHome()) {
            iconRes = R.drawable.home_icon;
        } else if (tlKey.isMention()) {
            iconRes = R.drawable.at_icon;
        } else if (tlKey.isMessage() || tlKey.isMessageThread()) {
            iconRes = R.drawable.dm_icon;
        } else if (tlKey.isList()) {
            iconRes = R.drawable.list_icon;
        } else if (tlKey.isSearch()) {
            iconRes = R.drawable.search_icon;
        } else if (tlKey.isFav()) {
            iconRes = R.drawable.fav_icon;
        } else if (tlKey.isRtByMe() || tlKey.isRtOfMe()) {
            // デフォルトのアイコン
        } else if (tlKey.isTwitterProfile()) {
            iconRes = R.drawable.profile_icon;
        } else if (tlKey.isUser()) {
            iconRes = R.drawable.tweet_icon;
        } else {
            iconRes = R.drawable.gear_icon;
        }
        
        return iconRes;
    }

    /**
     * Subclasses cast getTag() to RowHolder in bindView, so every row they bind must come from
     * this method.
     */
    protected View createItemView(final ViewGroup parent) {
        final View view = inflater.inflate(R.layout.navmenu_item_row, parent, false);
        view.setTag(new RowHolder(view));

        return view;
    }

    protected abstract void bindView(View view, T item);

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0; the adapter does not give rows distinct ids.
        return 0;
    }

    /**
     * Holds the row's subviews, looked up once per inflated view so rebinding a recycled row needs
     * no findViewById calls.
     */
    class RowHolder {

        ImageView typeIcon;
        ImageView bookmarkIcon;
        ImageView deleteIcon;
        TextView title;
        TextView unreadCount;


        public RowHolder(final View view) {
            typeIcon = (ImageView) view.findViewById(R.id.navmenu_item_type_image);
            title = (TextView) view.findViewById(R.id.navmenu_item_type);
            unreadCount = (TextView) view.findViewById(R.id.navmenu_item_unread_count);
            bookmarkIcon = (ImageView) view.findViewById(R.id.navmenu_item_is_bookmark);
            deleteIcon = (ImageView) view.findViewById(R.id.navmenu_item_delete);
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createItemView(parent);
        }

        T item = getItem(position);
        bindView(view, item);

        return view;
    }
}
