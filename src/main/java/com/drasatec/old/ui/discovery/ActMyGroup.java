/*
 * Hosts MyGroupFragment in the frameMain container and shows an "add" image on the title bar's
 * right. Tapping it opens an action sheet whose three buttons, by index, start the room search,
 * room creation or group management activity.
 */
package com.drasatec.old.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drasatec.R;
import com.drasatec.old.common.ActionSheet;
import com.drasatec.old.ui.base.CustomTitleFragmentActivity;
import com.drasatec.old.ui.fragment.MyGroupFragment;
import com.drasatec.old.ui.room.CreateRoomActivity;
import com.drasatec.old.ui.room.FindRoomActivity;
import com.drasatec.old.ui.room.RoomGroupActivity;

public class ActMyGroup extends CustomTitleFragmentActivity implements ActionSheet.ActionSheetListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; it supplies the frameMain container the
        // transaction below adds the fragment to.
        setContentView(R.layout.layout_frame);
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MyGroupFragment fragment = new MyGroupFragment();
        ft.add(R.id.frameMain, fragment).commit();
        setTheme(R.style.ActionSheetStyle);
        setTitleBarRightImageBtnSrc(R.drawable.add);
    }

    @Override
    public void onTitleBarRightImgClick(View v) {
        // The order of these titles fixes the indices onOtherButtonClick receives: 0 search, 1
        // create, 2 group manager.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.str_cancel))
                .setOtherButtonTitles(new String[] { getString(R.string.str_search_room),getString(R.string.str_create_room),getString(R.string.str_group_manager)  })
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Dismissal, cancelled or not, needs no action.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {


        Intent intent =null;


        // Any index outside 0 to 2 leaves intent null, so nothing is started.
        switch (index) {
            case 0:
                intent=new Intent(this, FindRoomActivity.class);
                break;
            case 1:
                intent=new Intent(this, CreateRoomActivity.class);
                break;
            case 2:
                intent=new Intent(this, RoomGroupActivity.class);
                break;
        }
        if(intent!=null) {
            startActivity(intent);
        }
    }
}
