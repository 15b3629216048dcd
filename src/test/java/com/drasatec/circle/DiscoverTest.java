/*
 * Drives the Discover tab of a logged-in main screen under Robolectric, against a live backend and
 * XMPP server. discoverTab registers a fresh phone number, logs in and switches to the tab. Each
 * test then clicks entries and checks which screen the recorded intent starts, or, for nearby
 * people, sets a fake GPS fix, places a peer close to it and reads the loaded list. The @After
 * hook stops the XMPP core so no session carries into the next test.
 */
package com.drasatec.circle;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.circledemo.activity.CircleActivity;
import com.drasatec.old.ui.activity.MipcaActivityCapture;
import com.drasatec.old.ui.discovery.ActNearby;
import com.drasatec.old.ui.friend.UserInfoActivity;
import com.drasatec.wzg.tools.Common;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrotra.yiim.sdk.core.YiCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /** Each test ends as the app process would: no XMPP session left for the next one. */
    @After
    public void dropXmppSession() {
        YiCore.stop();
    }

    /**
     * Each call makes a new account, so tests share no user; the returned activity is the main
     * screen, now showing the tab.
     */
    private static Activity discoverTab() throws Exception {
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        main.findViewById(R.id.tabQuan).performClick();
        return main;
    }

    @Test
    public void theDiscoverTabOpensTheCircleNearbyAndTheScanner() throws Exception {
        Activity main = discoverTab();
        main.findViewById(R.id.quan2Zhima).performClick();
        // getNextStartedActivity pops intents in start order, so each click's intent is read
        // before the next click.
        Intent circle = shadowOf(main).getNextStartedActivity();
        assertEquals(CircleActivity.class.getName(), circle.getComponent().getClassName());
        assertTrue(circle.hasExtra("name"));
        main.findViewById(R.id.quan2Nearby).performClick();
        assertEquals(ActNearby.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.saoyisao).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearbyUploadsMyFixListsPeopleWithTheirDistanceAndOpensAProfile() throws Exception {
        CircleSupport.Peer near = new CircleSupport.Peer("近邻");
        // Latitude falls in [-60, 60) and longitude in [-170, 170), so the peer's fix 0.01°
        // further north is still a valid coordinate.
        double lat = -60 + Math.random() * 120, lng = -170 + Math.random() * 340; // away from other tests' users
        // 0.01° of latitude is about 1.11 km, which the peer's row later shows rounded as 1.1公里.
        near.call("updateUserLatAndLng.do", "lat", "" + (lat + 0.01), "lng", "" + lng);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The permission and this last known GPS fix are set before the nearby screen opens, so it
        // reads them as my position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity main = discoverTab();
        main.findViewById(R.id.quan2Nearby).performClick();
        Activity nearby = AppTestSupport.next(main);
        ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.nearbyLV)).getRefreshableView();
        // The adapter fills asynchronously; the test needs exactly three rows before reading row
        // 1, the peer's.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("近邻", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("1.1公里", ((TextView) row.findViewById(R.id.distance)).getText().toString());
        // The peer's query with the extra near flag must return my username, which shows the app
        // uploaded my fix to the backend.
        assertTrue(near.call("updateUserLatAndLng.do", "lat", "" + (lat + 0.01), "lng", "" + lng, "near", "near")
                .contains(Common.getValue("xusername")));
        // Clicking the row starts the profile with the peer's bare jid, its account plus
        // @localhost.
        list.performItemClick(row, 1, 0);
        Intent profile = shadowOf(nearby).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(near.account + "@localhost", profile.getStringExtra("jid"));
    }
}
