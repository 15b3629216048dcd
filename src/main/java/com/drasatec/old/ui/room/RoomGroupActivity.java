/*
 * Lists the group categories stored by the SDK and lets the user add, rename or delete them.
 * mGroups is the one list that backs the adapter. initDatas refills it from the SDK cursor and
 * notifies the adapter. Every change, through edit() or the long-press delete, calls the SDK first
 * and then initDatas, so the list always shows what the SDK holds afterwards.
 */
package com.drasatec.old.ui.room;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.provider.YiGroupColumns;
import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The room groups: add (title button), rename (tap) and remove (long press).
 */
public class RoomGroupActivity extends CustomTitleActivity {
    private ListView mListView;
    /**
     * The adapter holds this same list instance, so later changes must mutate it in place and call
     * notifyDataSetChanged, not replace it.
     */
    private List<String> mGroups = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_act_group);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setTitle("群组分组");
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightBtnText("添加");
        mListView = (ListView) findViewById(R.id.grouplist);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mGroups);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initDatas() {
        // Clearing first keeps a reload from adding the groups a second time.
        mGroups.clear();
        Cursor c = YiIMSDK.getInstance().getRoomGroups();
        // A null cursor leaves the list empty instead of failing.
        while (c != null && c.moveToNext()) {
            // The column index is looked up by name on each row.
            mGroups.add(c.getString(c.getColumnIndex(YiGroupColumns.NAME)));
        }
        if (c != null) {
            c.close();
        }
        // Without this the ListView would keep showing the old rows, even though mGroups has
        // already changed.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void installListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mGroups directly, because the adapter shows that list in the
                // same order.
                edit(mGroups.get(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is captured as final so the confirm callback deletes the group that was
                // pressed, even if the list changes later.
                final String group = mGroups.get(position);
                showMsgDialog(null, "删除分组" + group + "？", getString(R.string.str_ok), getString(R.string.str_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                YiIMSDK.getInstance().removeRoomGroup(group);
                                initDatas();
                            }
                        }, null);
                // Returning true consumes the long press, so the tap listener does not also open
                // the rename dialog.
                return true;
            }
        });
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        edit(null);
    }

    /** Asks for a name: a new group when old is null, else the new name of old. */
    private void edit(final String old) {
        final EditText edit = new EditText(this);
        // Renaming starts from the current name, while adding starts from null, which shows an
        // empty field.
        edit.setText(old);
        new AlertDialog.Builder(this).setTitle(old == null ? "添加分组" : "重命名分组").setView(edit)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = edit.getText().toString().trim();
                        // A blank or all-space name closes the dialog with no change.
                        if (isEmpty(name)) {
                            return;
                        }
                        if (old == null) {
                            YiIMSDK.getInstance().addRoomGroup(name);
                        } else {
                            YiIMSDK.getInstance().renameRoomGroup(old, name);
                        }
                        // Reloads so that the new or renamed group appears.
                        initDatas();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }
}
