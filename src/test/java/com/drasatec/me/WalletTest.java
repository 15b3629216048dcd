/*
 * Robolectric tests cover the wallet reached from the me tab: withdrawing balance to WeChat,
 * redeeming a recharge card for days of use, and the flash charge screen. Balances and cards are
 * set up with direct posts to the backend's card endpoints. The app's screens are then driven, and
 * the backend account is read back with value() to check amount and days. The account field holds
 * the current test's account for backendAccount, so a test assigns it before calling that method.
 */
package com.drasatec.me;

import static com.drasatec.AppTestSupport.newPhone;
import static com.drasatec.AppTestSupport.next;
import static com.drasatec.AppTestSupport.post;
import static com.drasatec.AppTestSupport.registerOnBackend;
import static com.drasatec.AppTestSupport.waitFor;
import static com.drasatec.me.MeTest.dialogText;
import static com.drasatec.me.MeTest.meTab;
import static com.drasatec.me.MeTest.tap;
import static com.drasatec.me.MeTest.text;
import static com.drasatec.me.MeTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.drasatec.R;
import com.drasatec.old.ui.activity.PayActivity;
import com.syrotra.yiim.sdk.core.YiCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Set at the start of each test that reads the backend account. JUnit creates a new instance
     * per test, so no value leaks between tests.
     */
    private String account;

    @After
    public void dropXmppSession() {
        YiCore.stop();
    }

    /** The account screen of the logged-in user, once it shows the balance. */
    private static Activity wallet(String phone, String shown) throws Exception {
        Activity main = meTab(phone);
        main.findViewById(R.id.meAccount).performClick();
        Activity wallet = next(main);
        waitFor(() -> shown.equals(text(wallet, R.id.money)));
        return wallet;
    }

    private String backendAccount() throws Exception {
        // Fetches the backend's record for the current test's account as raw JSON. account must
        // already be set.
        return post("/Api/Index/getuser", "openfireaccount", account);
    }

    /**
     * Tapping the balance opens the change screen, which must show the same amount. The withdraw
     * screen opens from there. The wallet stays open, so the sequence can be repeated.
     */
    private Activity tixian(Activity wallet, String money) throws Exception {
        wallet.findViewById(R.id.money).performClick();
        Activity change = next(wallet);
        assertEquals(money, text(change, R.id.money));
        change.findViewById(R.id.tixian).performClick();
        return next(change);
    }

    @Test
    public void smallChangeIsWithdrawnOnceWeChatIsBoundAndTheBackendLowersTheBalance() throws Exception {
        String phone = newPhone();
        account = registerOnBackend(phone);
        // A card worth 5000 cents is created and redeemed against the user's backend id, giving a
        // balance of 50.00 without a payment. The card number is built from the phone, so each
        // test has its own card.
        post("/Api/Index/addcard", "cardno", "m" + phone, "cardpass", "1", "days", "0", "cents", "5000");
        post("/Api/Index/cardpay", "cardno", "m" + phone, "cardpass", "1", "uid", value(backendAccount(), "id"));
        Activity wallet = wallet(phone, "￥50.00");
        Activity tixian = tixian(wallet, "￥50.00");
        // Without a binding, the withdraw screen shows the bind prompt, and Next is refused with a
        // toast.
        waitFor(() -> "请绑定微信公众号（微信号：zhima_service）".equals(text(tixian, R.id.isbangding)));
        tixian.findViewById(R.id.next_tixian).performClick();
        assertEquals("请先关注微信公众号并绑定芝麻号", ShadowToast.getTextOfLatestToast());

        // The binding is made on the backend. The withdraw screen is then reopened so it loads the
        // new binding state.
        post("/Api/Index/bindwx", "openfireaccount", account);
        Activity bound = tixian(wallet, "￥50.00");
        waitFor(() -> "已绑定".equals(text(bound, R.id.isbangding)));
        bound.findViewById(R.id.next_tixian).performClick();
        // An empty amount is refused before any request is sent.
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) bound.findViewById(R.id.money)).setText("20");
        bound.findViewById(R.id.next_tixian).performClick();
        waitFor(bound::isFinishing);
        assertEquals("提现成功，红包已发送到您的微信", ShadowToast.getTextOfLatestToast());
        // 50.00 minus the 20 withdrawn leaves 30.00 in the backend's amount field.
        assertEquals("30.00", value(backendAccount(), "amount"));
    }

    @Test
    public void aRechargeCardRefusesEmptyFieldsAndUnknownCardsAndAValidOneAddsDays() throws Exception {
        String phone = newPhone();
        account = registerOnBackend(phone);
        // A days card: 30 days, no money, password 7.
        post("/Api/Index/addcard", "cardno", "d" + phone, "cardpass", "7", "days", "30", "cents", "0");
        Activity wallet = wallet(phone, "￥0.00");
        tap(wallet.getWindow().getDecorView(), "话费卡充值");
        Activity charge = next(wallet);
        assertEquals("0天", text(charge, R.id.accountDate));
        EditText number = charge.findViewById(R.id.accountChargeID), password = charge.findViewById(R.id.accountChargePwd);
        // With both fields empty, the number is checked first, then the password, each with its
        // own toast and before any request.
        charge.findViewById(R.id.accountCharge).performClick();
        assertEquals("充值卡号无效...", ShadowToast.getTextOfLatestToast());
        // A u-prefixed number was never created, so with a password filled in the backend rejects
        // the pair.
        number.setText("u" + phone);
        charge.findViewById(R.id.accountCharge).performClick();
        assertEquals("充值密码无效...", ShadowToast.getTextOfLatestToast());
        password.setText("7");
        charge.findViewById(R.id.accountCharge).performClick();
        waitFor(() -> "充值卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        number.setText("d" + phone);
        charge.findViewById(R.id.accountCharge).performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        // Success updates the shown days at once, from 0 to 30, matching phoneusetime on the
        // backend.
        assertEquals("30天", text(charge, R.id.accountDate));
        assertEquals("30", value(backendAccount(), "phoneusetime"));
    }

    @Test
    public void flashChargeAsksForAnAmountAndTheUnpaidAnswerChangesNothing() throws Exception {
        String phone = newPhone();
        account = registerOnBackend(phone);
        Activity wallet = wallet(phone, "￥0.00");
        tap(wallet.getWindow().getDecorView(), "闪充");
        Activity pay = next(wallet);
        assertEquals(PayActivity.class, pay.getClass());
        pay.findViewById(R.id.pay_submit).performClick();
        // Submitting without picking an amount is refused locally.
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.pay_30).performClick();
        pay.findViewById(R.id.pay_submit).performClick();
        // The picked option goes to the payment step, which answers unpaid. Both the balance and
        // the days stay at zero.
        waitFor(() -> "未支付：支付服务不可用".equals(dialogText()));
        assertEquals("0.00", value(backendAccount(), "amount"));
        assertEquals("0", value(backendAccount(), "phoneusetime"));
    }

    @Test
    public void flashChargeOpensNothingWhileTheAccountIsNotLoaded() throws Exception {
        String phone = newPhone();
        registerOnBackend(phone);
        Activity main = meTab(phone);
        String port = System.getProperty("http.proxyPort");
        // A proxy port of 1 makes the account request fail, so the wallet never loads. The
        // previous value is restored in finally so later tests reach the backend again.
        System.setProperty("http.proxyPort", "1"); // offline: the account can't load
        try {
            main.findViewById(R.id.meAccount).performClick();
            Activity wallet = next(main);
            tap(wallet.getWindow().getDecorView(), "闪充");
            // No started activity means the flash charge row does nothing until the account has
            // loaded.
            assertNull(shadowOf(wallet).getNextStartedActivity());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
