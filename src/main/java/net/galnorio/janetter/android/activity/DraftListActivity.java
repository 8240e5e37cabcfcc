/*
 * Shows saved drafts in a list and hands the tapped one back to the activity that started this
 * one. A tap returns the draft's JSON under PostActivity.extraDraftJson and finishes. A long press
 * offers a remove action that deletes that row from the adapter and refreshes the list.
 */
package net.galnorio.janetter.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.galnorio.janetter.android.adapter.DraftListAdapter;
import net.galnorio.janetter.android.model.Draft;
import net.galnorio.janetter.android.pro.R;
import net.galnorio.janetter.android.util.ActionList;

public class DraftListActivity extends BaseFragmentActivity {
    private static final String logTag = DraftListActivity.class.getSimpleName();
    private DraftListAdapter adapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.draft_view);
        this.listView = (ListView) findViewById(R.id.draft_list);
        View emptyView = findViewById(R.id.draft_list_empty);
        // The empty view is shown in place of the list while the adapter holds no drafts.
        this.listView.setEmptyView(emptyView);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent();
                Draft item = (Draft) DraftListActivity.this.adapter.getItem(position);
                if (item != null) {
                    intent.putExtra(PostActivity.extraDraftJson, item.toJson());
                    // On success it returns RESULT_OK with the draft as JSON. A missing item
                    // returns RESULT_CANCELED with no data.
                    DraftListActivity.this.setResult(RESULT_OK, intent);
                } else {
                    DraftListActivity.this.setResult(RESULT_CANCELED, null);
                }
                DraftListActivity.this.finish();
            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override // android.widget.AdapterView.OnItemLongClickListener
            public boolean onItemLongClick(AdapterView<?> parent, View row, final int position, long id) {
                // Remove deletes the row at the long-pressed position and notifies the adapter so
                // the list redraws. showActionMenu only builds the dialog, which is why show() is
                // called here.
                ActionList actions = new ActionList();
                actions.add(DraftListActivity.this.getString(R.string.remove), new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        DraftListActivity.this.adapter.removeAt(position);
                        DraftListActivity.this.adapter.notifyDataSetChanged();
                    }
                });
                DraftListActivity.this.showActionMenu(actions).show();
                return true;
            }
        });
        // The adapter is set after the listeners are registered. They read it only when a row is
        // tapped, and by then it is in place.
        this.adapter = new DraftListAdapter(this);
        this.listView.setAdapter(this.adapter);
    }
}
