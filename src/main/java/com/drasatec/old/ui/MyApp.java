/*
 * Sets up the process at start. It keeps the application context in a static, installs the crash
 * handler, loads the saved username and initialises FlowManager. It gives YiIMSDK the XMPP host,
 * domain and port from resources and registers a Baidu location listener that stores each result.
 * It then starts and binds the XMPP service so that its binder reaches YiIMSDK. The static
 * activity list lets the login and register flow close all its screens at once.
 */
package com.drasatec.old.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dalvitec.support.common.YiCrashHandler;
import com.dalvitec.support.util.YiLog;
import com.drasatec.R;
import com.drasatec.wzg.tools.Common;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.service.YiXmppService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: app context, the login/register activity stack, the last location fix, and
 * the XMPP service bound for YiIMSDK with the server settings from res/values.
 */
public class MyApp extends Application {
    private static Context mContext;
    /**
     * Grows through putActivity until delAllActivity finishes every entry and empties it.
     */
    private static final List<Activity> mActivities = new ArrayList<Activity>();
    /**
     * Longitude and latitude of the last location result; both are 0 until the first result
     * arrives.
     */
    public static double mLng, mLat;
    public LocationClient baiduLocation;

    public static Context getContext() {
        return mContext;
    }

    public static void putActivity(Activity activity) {
        mActivities.add(activity);
    }

    public static void delAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        mActivities.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else in onCreate, so getContext() returns the application for
        // the rest of startup and afterwards.
        mContext = this;
        YiCrashHandler.get().init(this);
        YiCrashHandler.setLogPath(new File(getFilesDir(), "crash").getPath());
        Common.username = Common.getUsername();
        FlowManager.init(this);

        YiIMSDK sdk = YiIMSDK.getInstance();
        sdk.setHost(getString(R.string.xmpp_host));
        sdk.setServerName(getString(R.string.xmpp_domain));
        sdk.setPort(getResources().getInteger(R.integer.xmpp_port));
        // Calls made before the service is bound answer "not connected" instead of throwing.
        sdk.setNullBkgdServerListener(new YiIMSDK.NullBkgdServiceListener() {
            @Override
            public void onNoBackgroundService() {
                YiLog.get().w("XMPP service not bound yet");
            }
        });

        baiduLocation = new LocationClient(this);
        baiduLocation.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null result is ignored. Otherwise the coordinates, province and city are
                // stored before the LBS_UPDATE broadcast, so receivers read the new values.
                if (location == null) return;
                mLat = location.getLatitude();
                mLng = location.getLongitude();
                Common.setValue("province", location.getProvince());
                Common.setValue("city", location.getCity());
                sendBroadcast(new Intent("com.syrotra.yiim.LBS_UPDATE"));
            }
        });

        Intent service = new Intent(this, YiXmppService.class);
        // The service is started and then bound. The started service keeps running on its own,
        // while the binding hands its binder to YiIMSDK once connected. Until then, the
        // null-service listener above logs a warning.
        startService(service);
        bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                YiIMSDK.getInstance().setBackgroundService(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);
    }
}
