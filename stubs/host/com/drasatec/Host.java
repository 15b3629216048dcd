// The host's part of running the app under Robolectric, which creates no bound service and starts
// no activity by itself: binds YiXmppService for the app's bindService and follows startActivity;
// keeps the process when the app would end it.
package com.drasatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.service.YiXmppService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.time.Duration;

public final class Host {
    private Host() {
    }

    /** Creates the XMPP service and hands its binder to every connection the app has bound. A new process has no XMPP session yet. */
    public static void bindServices(Application app) {
        YiCore.stop();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(app, YiXmppService.class);
        IBinder binder = Robolectric.buildService(YiXmppService.class, intent).create().get().onBind(intent);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, YiXmppService.class), binder);
        }
    }

    /** Keeps the test process alive where the app ends its own (System.exit is refused) until {@link #allowExit}. */
    @SuppressWarnings("removal")
    public static void refuseExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the host keeps the process: exit " + status);
            }
        });
    }

    @SuppressWarnings("removal")
    public static void allowExit() {
        System.setSecurityManager(null);
    }

    /** Starts an activity and lets the main looper run for the given time. */
    public static Activity start(Intent intent, long millis) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return controller.get();
    }

    /** Follows the activities that each started one starts, until one starts none; returns the last. */
    public static Activity follow(Activity activity, long millis) throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next, millis);
        }
        return activity;
    }
}
