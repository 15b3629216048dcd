/*
 * Robolectric tests of app startup against the backend: a fresh install opens the login/register
 * chooser, and after a real login the next launch goes straight to the main tabs.
 */
package com.drasatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasatec.old.ui.activity.ActLoginRegActivity;
import com.drasatec.old.ui.activity.ActMain;
import com.syrotra.yiim.sdk.api.YiIMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void freshInstallShowsTheLoginRegisterChooser() throws Exception {
        assertEquals(ActLoginRegActivity.class, AppTestSupport.launch().getClass());
    }

    @Test
    public void withASavedLoginTheNextStartShowsTheMainTabs() throws Exception {
        // A fresh phone number for each run, so registration does not collide with an earlier
        // user.
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        assertEquals(ActMain.class, main.getClass());
        assertTrue(YiIMSDK.getInstance().authed());
        // A second launch with the saved login skips the chooser.
        assertEquals(ActMain.class, AppTestSupport.launch().getClass());
    }
}
