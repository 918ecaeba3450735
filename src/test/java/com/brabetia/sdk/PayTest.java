/*
 * Drives the plug-in's localpay entry through ProxyPluginSDK and checks where each order reply
 * leads, then walks the certification and money-limit checks on CertificateActivity and the
 * payment choices on PayActivity. AKHttpUtil.orderReply is set before each localpay to choose the
 * order reply the framework gets. BackendStandIn account fields choose what the checks ask for,
 * and BillingStandIn decides whether a billing payment succeeds. The helpers chain: pay starts the
 * certificate screen, payScreen follows it to the pay screen, and payWith picks a row and waits
 * for the dialog that ends it. BrabeTia.isPayLock is read after each ending to show whether
 * another order may start.
 */
package com.brabetia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetia.sdk.activity.CertificateActivity;
import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.activity.PayActivity;
import com.brabetia.sdk.bean.PaymentInfo;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.StatusCode;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.plugin.AKStatistics;
import cc.dkmproxy.framework.recharge.AkPayChannelList;
import cc.dkmproxy.framework.recharge.AkRechargeSelectActivity;
import cc.dkmproxy.framework.util.AKHttpUtil;
import cc.dkmproxy.framework.util.PlatformConfig;
import cc.raltato.shouqu.ProxyPluginSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.BackendStandIn;
import standin.BillingStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in order flow, the pay checks and the pay screen. */
public class PayTest extends SdkHarness {

    /**
     * This is the same list the harness clears before each test, so it holds only the statistics
     * events that this test's orders produce.
     */
    private final List<String> events = AKStatistics.getInstance().events;

    @After
    public void resetConfig() {
        // Puts null back under the two keys the first test sets, so later tests in this class run
        // without that rate or package id.
        PlatformConfig.getInstance().setData("AK_VIRTUALCURRENCY_RATE", null);
        PlatformConfig.getInstance().setData("package_id", null);
    }

    private BackendStandIn.Account login() throws Exception {
        BackendStandIn.Account a = backend.addAccount("payer", "secret12");
        loginThroughHost("payer", "secret12");
        // The pay flows below are tested with a framework token in place, so the wait goes beyond
        // loginThroughHost's own wait for the login reply.
        waitFor(() -> AkSDKConfig.sToken != null);
        // Login's own result codes are dropped, so each test's code list holds only what its pay
        // flows report.
        codes.clear();
        return a;
    }

    private AkPayParam localpay(String orderReply) throws Exception {
        // Null gives the framework no order reply object. The price and product are fixed, so
        // every order asks for 6.9. The AkPayParam is returned so the test can read the order id
        // the flow writes into it.
        AKHttpUtil.orderReply = orderReply == null ? null : new JSONObject(orderReply);
        AkPayParam p = new AkPayParam();
        p.setPrice(6.9f);
        p.setProductName("礼包");
        ProxyPluginSDK.getInstance().localpay(p);
        return p;
    }

    private Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity consumes the intent, so successive calls check the starts in the
        // order they were made.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private CertificateActivity pay() throws Exception {
        localpay(null);
        // An order with no scripted reply must start CertificateActivity, which is then created
        // and resumed.
        return next(game, CertificateActivity.class);
    }

    private Dialog dialogWith(String id) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog is accepted only once it shows and holds the view id, because an
            // earlier dialog can still be the latest one when the wait begins.
            return d != null && d.isShowing() && d.findViewById(Helper.getResId(game, id)) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog d, String id) {
        return ((TextView) d.findViewById(Helper.getResId(game, id))).getText().toString();
    }

    /** The certification note shows msg; its ok is pressed. */
    private void note(String msg) throws Exception {
        Dialog d = dialogWith("itg_cer_note_ok");
        assertEquals(msg, text(d, "itg_cer_note_mes"));
        d.findViewById(Helper.getResId(game, "itg_cer_note_ok")).performClick();
    }

    private void press(Dialog d, String id) throws Exception {
        d.findViewById(Helper.getResId(game, id)).performClick();
        // Waiting for the dismissal lets the next step see whatever dialog or code follows it.
        waitFor(() -> !d.isShowing());
    }

    private PayActivity payScreen() throws Exception {
        CertificateActivity cer = pay();
        // The certificate screen runs its checks against the backend before it starts the pay
        // screen, so that start is awaited rather than read at once.
        waitFor(() -> shadowOf(cer).peekNextStartedActivity() != null);
        PayActivity screen = next(cer, PayActivity.class);
        // The list is filled after creation, so rows are awaited before payWith selects one.
        waitFor(() -> ((ListView) view(screen, "itg_pay_list")).getAdapter().getCount() > 0);
        return screen;
    }

    private Dialog payWith(PayActivity screen, int way) throws Exception {
        ListView list = (ListView) view(screen, "itg_pay_list");
        // The click gets a row view built by the adapter, so it does not rely on the list's own
        // laid-out children.
        list.performItemClick(list.getAdapter().getView(way, null, list), way, way);
        click(screen, "itg_pay_btn");
        // Rows 0 and 1 end in the result dialog with itg_paystatic_ok. Any higher row ends in a
        // dialog holding the itg_union_webview view.
        return dialogWith(way < 2 ? "itg_paystatic_ok" : "itg_union_webview");
    }

    @Test
    public void localpayNeedsLoginThenFollowsThePayType() throws Exception {
        // Before login, an order opens LoginActivity and records no statistics event.
        localpay(null);
        started(game, LoginActivity.class);
        assertTrue(events.isEmpty());

        login();
        PlatformConfig.getInstance().setData("AK_VIRTUALCURRENCY_RATE", "3");
        PlatformConfig.getInstance().setData("package_id", "p9");
        // payType 2 hands the same AkPayParam to AkRechargeSelectActivity, with the order id
        // written into it and the payChannel array kept as the server pay list.
        AkPayParam p = localpay("{orderId:'O2',payType:2,payChannel:['alipay','wx']}");
        started(game, AkRechargeSelectActivity.class);
        assertSame(p, AkRechargeSelectActivity.getAkPayParam());
        assertEquals("O2", p.getOrderID());
        assertEquals(Arrays.asList("alipay", "wx"), AkPayChannelList.getServerPayList());
        // payType 3 starts no activity at all, and neither of these two replies records an event.
        localpay("{orderId:'O3',payType:3}");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(events.isEmpty());

        // With no payType the order goes to CertificateActivity, tagged as coming from pay. Price
        // 6.9 gives amount 690, and with rate 3 the count is 207, that is 690 × 3 / 10. The custom
        // param joins the order id and package id with a bar. Only this path records the two start
        // events.
        localpay("{orderId:'O4'}");
        Intent cer = started(game, CertificateActivity.class);
        assertEquals(StatusCode.CER_FROM_PAY, cer.getIntExtra("cer_from", 0));
        PaymentInfo info = (PaymentInfo) cer.getSerializableExtra("payment_info");
        assertEquals(690, info.getAmount());
        assertEquals(207, info.getCount());
        assertEquals("O4|p9", info.getCustomParam());
        assertEquals(Arrays.asList("paymentStart:O4", "gamePaymentStart:O4"), events);

        // The previous order left the pay lock held because no ending ran, and a held lock lets
        // localpay start nothing. Clearing it lets the next order through.
        BrabeTia.isPayLock = false;
        // An unparseable rate and an unlisted payType 7 still reach the certificate screen. The
        // count then equals the amount, 690, which is what a rate of 10 would give.
        PlatformConfig.getInstance().setData("AK_VIRTUALCURRENCY_RATE", "ten");
        localpay("{orderId:'O5',payType:7}");
        info = (PaymentInfo) started(game, CertificateActivity.class).getSerializableExtra("payment_info");
        assertEquals(690, info.getCount());
        assertEquals("O5|p9", info.getCustomParam());
        // None of these paths reports a result code to the host.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void payChecksCertificationThenMoneyLimit() throws Exception {
        BackendStandIn.Account a = login();
        // payIdentifyAsk 3 shows the account's note and the form line, and cancelling ends the
        // order with code 11, a toast, a finishing screen and the lock freed.
        a.payIdentifyAsk = 3;
        CertificateActivity cer = pay();
        // While the first order is still open, a second order starts nothing.
        localpay(null);
        assertNull(shadowOf(game).getNextStartedActivity());
        note(a.payIdentifyMsg);
        assertEquals(View.VISIBLE, view(cer, "itg_cer_line").getVisibility());
        click(cer, "itg_cer_cancel");
        assertEquals("实名认证失败，无法支付！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(11), codes);
        assertTrue(cer.isFinishing() && !BrabeTia.isPayLock);

        // With payIdentifyAsk 2 the cancel goes on instead of ending the order. moneyAsk 2 then
        // shows the money note, and once it is pressed the pay screen starts.
        a.payIdentifyAsk = 2;
        a.moneyAsk = 2;
        cer = pay();
        note(a.payIdentifyMsg);
        assertEquals(View.VISIBLE, view(cer, "itg_cer_line").getVisibility());
        click(cer, "itg_cer_cancel");
        note(a.moneyMsg);
        started(cer, PayActivity.class);

        // That order stopped on the pay screen with the lock held, so the test clears the lock
        // itself.
        BrabeTia.isPayLock = false;
        // payIdentifyAsk 1 skips the certification note. moneyAsk 3 shows the money note and then
        // ends the order the same way a refused certification does, adding a second 11.
        a.payIdentifyAsk = 1;
        a.moneyAsk = 3;
        cer = pay();
        note(a.moneyMsg);
        assertEquals(Arrays.asList(11, 11), codes);
        assertTrue(cer.isFinishing() && !BrabeTia.isPayLock);

        // With the backend stopped the checks get no answer, and the certificate screen goes
        // straight to the pay screen while keeping the lock.
        backend.stop();
        CertificateActivity offline = pay();
        waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
        started(offline, PayActivity.class);
        assertTrue(BrabeTia.isPayLock);
    }

    @Test
    public void payScreenPaysThroughBillingOrWebAndEveryEndingFreesTheLock() throws Exception {
        login();
        PayActivity screen = payScreen();
        // The screen shows the account name and the currency label. It also shows the 6.9 price
        // with two decimals followed by 元.
        assertEquals("payer", ((TextView) view(screen, "itg_pay_username")).getText().toString());
        assertEquals("元宝", ((TextView) view(screen, "itg_pay_sp")).getText().toString());
        assertEquals("6.90元", ((TextView) view(screen, "itg_pay_amount")).getText().toString());
        ListView list = (ListView) view(screen, "itg_pay_list");
        // Rows come in this order, and each row's icon must be created from the matching drawable.
        // payWith's row positions rely on this order.
        String[] icons = {"itg_alipay_icon", "itg_wxpay_icon", "itg_yhpay_icon", "itg_ylpay_icon"};
        assertEquals(icons.length, list.getAdapter().getCount());
        for (int i = 0; i < icons.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = row.findViewById(Helper.getResId(game, "itg_pay_item_icon"));
            assertEquals(Helper.getResDraw(game, icons[i]), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Row 0 with billing unpaid posts payinit with pay_type alipay and amount 690, and the
        // result dialog reports failure. Pressing ok gives code 11, finishes the screen and frees
        // the lock.
        Dialog result = payWith(screen, 0);
        assertEquals("支付失败", text(result, "itg_paystatic_mes"));
        JSONObject body = new JSONObject(backend.lastBody("/v3/pay/payinit"));
        assertEquals("alipay", body.getString("pay_type"));
        assertEquals(690, body.getInt("amount"));
        press(result, "itg_paystatic_ok");
        assertEquals(Arrays.asList(11), codes);
        assertTrue(screen.isFinishing() && !BrabeTia.isPayLock);

        // With billing paid, row 1 posts pay_type wft and ends in success with code 9. It also
        // records the payment and gamePayment events, named from the custom param with its bar
        // removed.
        BillingStandIn.setPaid(true);
        result = payWith(payScreen(), 1);
        body = new JSONObject(backend.lastBody("/v3/pay/payinit"));
        assertEquals("wft", body.getString("pay_type"));
        String order = body.getString("custom_param").replace("|", "");
        assertEquals("支付成功", text(result, "itg_paystatic_mes"));
        press(result, "itg_paystatic_ok");
        assertEquals(Arrays.asList(11, 9), codes);
        assertEquals(Arrays.asList("payment:" + order, "gamePayment:" + order), events.subList(events.size() - 2, events.size()));
        assertFalse(BrabeTia.isPayLock);

        // Row 2 loads the backend's yeepay page for the order in a web view. Closing it brings up
        // the result dialog, and pressing ok gives code 11 with the lock freed.
        Dialog web = payWith(payScreen(), 2);
        String url = shadowOf((WebView) web.findViewById(Helper.getResId(game, "itg_union_webview"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.origin() + "/web/yeepay?order="));
        press(web, "itg_common_title_close");
        press(dialogWith("itg_paystatic_ok"), "itg_paystatic_ok");
        assertEquals(Arrays.asList(11, 9, 11), codes);
        assertFalse(BrabeTia.isPayLock);

        screen = payScreen();
        // Back on the pay screen asks for confirmation. Confirming ends the order with code 11,
        // finishes the screen and frees the lock.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(dialogWith("itg_payexsit_osure"), "itg_payexsit_osure");
        assertEquals(Arrays.asList(11, 9, 11, 11), codes);
        assertTrue(screen.isFinishing() && !BrabeTia.isPayLock);
    }
}
