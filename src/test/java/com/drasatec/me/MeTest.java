package com.drasatec.me;

import static com.drasatec.AppTestSupport.PASSWORD;
import static com.drasatec.AppTestSupport.login;
import static com.drasatec.AppTestSupport.newPhone;
import static com.drasatec.AppTestSupport.next;
import static com.drasatec.AppTestSupport.registerOnBackend;
import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatec.R;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in to the XMPP server as the user, the way another device of the user would. */
    static XMPPTCPConnection asUser(String account) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(SecurityMode.disabled)
                .setUsernameAndPassword(account, PASSWORD).build());
        c.connect().login();
        return c;
    }

    @Test
    public void theMeTabShowsNicknameSignGenderAndAvatarOfMyVCard() throws Exception {
        String phone = newPhone();
        XMPPTCPConnection other = asUser(registerOnBackend(phone));
        VCard card = new VCard();
        card.setNickName("小芝");
        card.setField("sign", "天天开心");
        card.setField("gender", "F");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        card.setAvatar(png.toByteArray());
        VCardManager.getInstanceFor(other).saveVCard(card);
        other.disconnect();

        Activity main = login(phone, PASSWORD);
        main.findViewById(R.id.tabMe).performClick();
        Activity me = main;
        waitFor(() -> "小芝".equals(text(me, R.id.username)));
        assertEquals("天天开心", text(me, R.id.profileSign));
        assertEquals(R.drawable.sex_female, shadowOf(((ImageView) me.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
        ImageView head = me.findViewById(R.id.meHead);
        waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);
    }
}
