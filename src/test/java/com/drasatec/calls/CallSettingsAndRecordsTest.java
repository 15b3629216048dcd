package com.drasatec.calls;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.widget.CompoundButton;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.CallRecords;
import com.drasatec.old.entity.CallWay;
import com.drasatec.old.ui.activity.ActMain;
import com.drasatec.old.ui.activity.ActSetDial;
import com.drasatec.old.ui.main.ZhimaTong;
import com.drasatec.wzg.call.MusicService;
import com.drasatec.wzg.tools.Common;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsAndRecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void callSettingsAreKeptAndRingOnCallLeavesRoomAutoJoinAlone() throws Exception {
        CallsSupport.installPhoneProviders();
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        CallsSupport.press(main, "1");
        Activity dial = AppTestSupport.next(main);
        dial.findViewById(R.id.dialSetting).performLongClick();
        Activity settings = AppTestSupport.next(dial);
        assertEquals(ActSetDial.class, settings.getClass());
        settings.findViewById(R.id.callWayOut).performClick();
        for (int id : new int[]{R.id.ringOnCall, R.id.ringOnDial, R.id.vibrateOnDial}) {
            settings.findViewById(id).performClick();
        }
        YiUserInfo user = YiUserInfo.getUserInfo(app);
        assertEquals(CallWay.CALL_OUT, user.getCallWay());
        assertFalse(user.isRingOnCall() || user.isRingOnDial() || user.isVibrateOnDial());
        assertTrue(user.isAutoJoin());

        dial.findViewById(R.id.dialSetting).performLongClick();
        Activity again = AppTestSupport.next(dial);
        assertTrue(checked(again, R.id.callWayOut));
        assertFalse(checked(again, R.id.ringOnCall) || checked(again, R.id.ringOnDial) || checked(again, R.id.vibrateOnDial));
        shadowOf(app).clearStartedServices();
        again.findViewById(R.id.ringOnCall).performClick();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static List<CallRecords> savedRecords(String phone) {
        ModelAdapter<CallRecords> adapter = FlowManager.getModelAdapter(CallRecords.class);
        List<CallRecords> list = new ArrayList<>();
        try (Cursor c = FlowManager.getWritableDatabase().rawQuery("SELECT * FROM CallRecords WHERE from_phone=? ORDER BY id", new String[]{phone})) {
            while (c.moveToNext()) {
                CallRecords r = adapter.newInstance();
                adapter.loadFromCursor(c, r);
                list.add(r);
            }
        }
        return list;
    }

    @Test
    public void theBackendsCallRecordsAreSavedAgainAndReadBack() throws Exception {
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        Field tabs = ActMain.class.getDeclaredField("mFragments");
        tabs.setAccessible(true);
        ZhimaTong tong = (ZhimaTong) ((Object[]) tabs.get(main))[0];
        String session = Common.getValue("sessionId");
        AppTestSupport.post("/moblie/markCallRecordTime.do", "sessionId", session, "to_phone", "13800000001", "starttime", "1000", "endttime", "66000");
        tong.getCallRecode();
        waitFor(() -> savedRecords(phone).size() == 1);

        AppTestSupport.post("/moblie/markCallRecordTime.do", "sessionId", session, "to_phone", "13900000002", "starttime", "0", "endttime", "5000");
        tong.getCallRecode();
        waitFor(() -> savedRecords(phone).size() == 2);
        CallRecords first = savedRecords(phone).get(0);
        assertEquals("13800000001", first.to_phone);
        assertEquals("65", first.call_time);
        assertEquals("zm" + phone, first.from_weuser);
    }
}
