/*
 * Shows the mute entries of one type and lets the user edit or remove them. The type is read from
 * the arguments in onCreateView and is then used for the adapter, the repository and the edit
 * request. A row tap or the context menu's edit item serializes the entry to JSON and passes it to
 * the hosting MuteSettingActivity; the remove item deletes it through the repository for that type
 * and redraws. The list is also redrawn whenever the fragment starts.
 */
package net.galnorio.janetter.android.fragment.mute;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import net.galnorio.janetter.android.activity.MuteSettingActivity;
import net.galnorio.janetter.android.adapter.MuteListAdapter;
import net.galnorio.janetter.android.fragment.BaseFragment;
import net.galnorio.janetter.android.model.mute.MuteItem;
import net.galnorio.janetter.android.model.mute.MuteRepository;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.JsonHelper;

public class MuteListFragment extends BaseFragment {

    private static final String TAG = MuteListFragment.class.getSimpleName();

    private View rootView = null;
    private ListView listView = null;
    private MuteListAdapter muteAdapter = null;
    private int muteType;

    /**
     * A null entry is ignored, so a tap on a row without an item does nothing.
     */
    private void editMuteItem(MuteItem item) {
        if (item == null)   return;
        
        final Bundle bundle = new Bundle();
        // False marks the request as editing an existing entry rather than adding one; the type
        // key is the same one newInstance stores in the arguments.
        bundle.putBoolean("JN_EX_B_IS_ADD_MUTE", false);
        bundle.putInt("JN_EX_I_MUTE_TYPE", muteType);
        bundle.putString("JN_EX_S_MUTE_ITEM_JSON", JsonHelper.toJson(item));

        // The cast requires the host to be MuteSettingActivity; any other activity makes it throw
        // ClassCastException.
        final MuteSettingActivity ac = (MuteSettingActivity) getActivity();
        ac.openMuteDetail(bundle, 2);
    }

    private void removeMuteItem(MuteItem item) {
        final MuteRepository mute = MuteRepository.forType(getAppContext(), muteType);
        // Removes the entry from the repository for the current type, then redraws the list.
        mute.remove(item);
        refreshList();
    }

    public static MuteListFragment newInstance(int type) {
        final MuteListFragment f = new MuteListFragment();
        final Bundle args = new Bundle();
        args.putInt("JN_EX_I_MUTE_TYPE", type);
        f.setArguments(args);
        return f;
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                final MuteItem item = (MuteItem) muteAdapter.getItem(position);
                editMuteItem(item);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setItemClickListener();
    }

    public void refreshList() {
        // refreshList is public and also runs from onStart, so it does nothing when the adapter
        // has not been created yet.
        if (muteAdapter != null) {
            muteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        muteType = args.getInt("JN_EX_I_MUTE_TYPE");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.mute_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.mute_list_contents);
        muteAdapter = new MuteListAdapter(getAppContext(), muteType);
        listView.setAdapter(muteAdapter);

        // Long-pressing a row now calls onCreateContextMenu below with that row's position.
        registerForContextMenu(listView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The list view was registered for the context menu, so menuInfo carries the pressed row's
        // position as AdapterContextMenuInfo.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final MuteItem item = (MuteItem) listView.getItemAtPosition(info.position);
        menu.setHeaderTitle(item.value);
        // Edit gets id and order 0 and Remove gets 1, so Edit is listed first; each listener
        // captures this row's entry, and its own parameter is named item2 to keep it separate.
        menu.add(0, 0, 0, getStringSafe(R.string.edit)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item2) {
                editMuteItem(item);
                return true;
            }
        });
        menu.add(0, 1, 1, getStringSafe(R.string.remove)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item2) {
                removeMuteItem(item);
                return true;
            }
        });
    }
}
