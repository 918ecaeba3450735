/*
 * Tests for the floating ball and the pages it opens, all run after a login through the host. Each
 * test seeds the backend's account and counters, logs in, then clicks menu items or user-centre
 * rows and checks the FloatActivity, fragment, web URL or stored preference that results.
 * Fragments are read through FloatActivity's private current field, and views are found by
 * resource name. The main looper is idled after each action so posted UI work has run before any
 * assertion. add() must run before login(), and login() must run before query(), because query()
 * reads the preferences that login() assigns.
 */
package com.brabetia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.fragment.*;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.Tool;
import com.sqsdk.sdk.SqSdk;

import cc.dkmproxy.framework.util.AKHttpUtil;
import cc.raltato.shouqu.ProxyPluginSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The float ball, the user centre and its pages, and lifecycle forwarding. */
public class FloatMenuTest extends SdkHarness {

    /**
     * Backend record for player1, set by add(); tests read its password, phone and qq to see what
     * the server side stored.
     */
    private BackendStandIn.Account account;
    /**
     * The SDK's preference store, assigned only in login(); it is null until login() has run.
     */
    private SharedPreferences sp;

    private void login() throws Exception {
        // Waits for exactly one checkdatastate request after the login, so that state from that
        // call is in place before any test looks at the ball.
        loginThroughHost("player1", "pass123");
        waitForRequests("/v3/user/checkdatastate", 1);
        sp = game.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
    }

    private BackendStandIn.Account add() {
        // Returns the record so a caller can set fields such as phone or isPayUser before logging
        // in.
        return account = backend.addAccount("player1", "pass123");
    }

    private FloatActivity menu(String item) {
        // Clicks a float-menu item in the game and returns the FloatActivity taken from the intent
        // that click started; next fails the test if no such activity was started.
        click(game, item);
        return next(game, FloatActivity.class);
    }

    private static Fragment cur(FloatActivity a) throws Exception {
        // Idles first so that pending fragment transactions commit; otherwise current could still
        // hold the previous page.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private field by reflection, so renaming current in FloatActivity breaks every
        // test that uses cur.
        Field f = FloatActivity.class.getDeclaredField("current");
        f.setAccessible(true);
        return (Fragment) f.get(a);
    }

    private static View v(Fragment f, String name) {
        // Resolves the id by name against the fragment's activity; returns null if the fragment's
        // layout lacks the view.
        return f.getView().findViewById(Helper.getResId(f.getActivity(), name));
    }

    private static String text(Fragment f, String name) {
        return ((TextView) v(f, name)).getText().toString();
    }

    private static void tap(Fragment f, String name) {
        v(f, name).performClick();
        // Idling after the click lets toasts and fragment switches posted by the handler appear
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void put(Fragment f, String name, String s) {
        ((EditText) v(f, name)).setText(s);
    }

    /** Row i of the user centre's list as shown ("name|des"); clicked when open. */
    private static String row(Fragment uc, int i, boolean open) {
        // The row is built straight from the adapter with no recycled view, so its text can be
        // read without a layout pass.
        ListView lv = (ListView) v(uc, "itg_fra_account_list");
        View r = lv.getAdapter().getView(i, null, lv);
        String s = ((TextView) r.findViewById(Helper.getResId(uc.getActivity(), "itg_listview_name"))).getText() + "|"
                + ((TextView) r.findViewById(Helper.getResId(uc.getActivity(), "itg_listview_des"))).getText();
        if (open) {
            // Passes i as both position and id, so the list's item listener sees the same number
            // for both.
            lv.performItemClick(r, i, i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return s;
    }

    private static int index(FloatActivity a) {
        // Yields -1 when the extra is absent; for example the gift item yields 3 and the kf item
        // yields 6.
        return a.getIntent().getIntExtra("index", -1);
    }

    /** Waits for the first countdown tick, then checks the code button is locked. */
    private void countdown(final Fragment f, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The parentheses are literal and 5\d accepts any count from 50 to 59, so the wait
                // ends on the first tick in that range.
                return text(f, name).matches("可重取\\(5\\d\\)");
            }
        });
        assertFalse(v(f, name).isEnabled());
    }

    private String query(boolean gift) {
        // The token is empty when none is stored, and the sign is then computed over an empty
        // token.
        String token = sp.getString("token", "");
        // The expected URL only matches when this JSON is identical to the one the SDK signs, so
        // key order, quoting and the optional server_id all matter; for example, with gift=false
        // the result is ?sign=S&channel_ad_id=ID&token=T.
        String json = "{\"channel_ad_id\":\"" + Tool.getConfigId(game, "channelAdId") + "\","
                + (gift ? "\"server_id\":\"12\"," : "") + "\"token\":\"" + token + "\"}";
        return "?sign=" + DesTool.getSign(game, json, sp) + "&channel_ad_id=" + Tool.getConfigId(game, "channelAdId")
                + (gift ? "&server_id=12" : "") + "&token=" + token;
    }

    /** A link followed in place: two pages in the history, then the page-finished callback. */
    private static void history(WebView w, String link) {
        // A true return with the link as the last loaded URL shows that the client loads the link
        // inside the same WebView.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link));
        assertEquals(link, shadowOf(w).getLastLoadedUrl());
        // Two history entries are pushed so the page has something to go back to, and then
        // onPageFinished lets the fragment update its back button.
        shadowOf(w).pushEntryToHistory("first");
        shadowOf(w).pushEntryToHistory(link);
        shadowOf(w).getWebViewClient().onPageFinished(w, link);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView web(Fragment f, String name) {
        return (WebView) v(f, name);
    }

    @Test
    public void floatBallShowsRedDotsAndMenuOpensPages() throws Exception {
        add();
        // All four counters are nonzero, yet after login only the gift, kf and sp dots show and
        // the tj dot stays hidden.
        backend.lastGift = 5;
        backend.lastNews = 4;
        backend.lastServiceMessage = 3;
        backend.lastMessage = 7;
        login();
        assertEquals(View.VISIBLE, view(game, "itg_float_view").getVisibility());
        for (String p : new String[] { "gift", "kf", "sp", "tj" }) {
            assertEquals(p, p.equals("tj") ? View.GONE : View.VISIBLE,
                    view(game, "itg_float_" + p + "_point").getVisibility());
        }
        // The notify badge on the ball is separate from the per-item dots.
        assertEquals(View.VISIBLE, view(game, "itg_float_view_icon_notify").getVisibility());
        click(game, "itg_float_view_icon_imageView");
        assertEquals(View.VISIBLE, view(game, "itg_float_menu").getVisibility());

        FloatActivity gift = menu("itg_float_gift");
        // Each item opens a page index: gift 3, kf 6, sp 4, message 10 and tj 5, and opening an
        // item hides that item's dot.
        assertEquals(3, index(gift));
        assertEquals("礼包中心", text(cur(gift), "itg_common_title_name2"));
        assertEquals(View.GONE, view(game, "itg_float_gift_point").getVisibility());
        assertEquals(6, index(menu("itg_float_kf")));
        assertEquals(View.GONE, view(game, "itg_float_kf_point").getVisibility());
        assertEquals(4, index(menu("itg_float_sp")));
        assertEquals(View.GONE, view(game, "itg_float_sp_point").getVisibility());
        // Visiting gift, kf and sp leaves the notify badge shown; only opening the message item
        // clears it.
        assertEquals(View.VISIBLE, view(game, "itg_float_view_icon_notify").getVisibility());
        // With unread messages, the message item lands on LastMessageFragment rather than the
        // message centre.
        assertTrue(cur(menu("itg_float_message")) instanceof LastMessageFragment);
        assertEquals(View.GONE, view(game, "itg_float_view_icon_notify").getVisibility());
        assertEquals(10, index(menu("itg_float_message")));
        assertEquals(5, index(menu("itg_float_tj")));

        click(game, "itg_float_close");
        // Close only hides the ball (GONE), whereas logout removes it from the view tree.
        assertEquals(View.GONE, view(game, "itg_float_view").getVisibility());
    }

    @Test
    public void userCentreShowsAccountAndEntriesAndSwitchLogsOut() throws Exception {
        // Giving the account a phone makes the third row read unbind instead of bind.
        add().phone = "13812345678";
        backend.lastMessage = 7;
        login();
        FloatActivity fa = menu("itg_float_account");
        Fragment uc = cur(fa);
        assertEquals("player1", text(uc, "itg_account_account"));
        assertEquals("我的消息|您有新消息", row(uc, 0, true));
        assertTrue(cur(fa) instanceof MessageCenterFragment);
        // Opening the message row clears isred_mes, which defaults to 1 here so the check only
        // passes if 0 was written.
        assertEquals(0, sp.getInt("isred_mes", 1));
        // Opening a row replaces the current fragment, so the user centre is put back before the
        // next row; row() keeps using the first fragment's list.
        fa.setCurFragment(0);
        row(uc, 1, true);
        assertTrue(cur(fa) instanceof ChangePassFragment);
        fa.setCurFragment(0);
        row(uc, 3, true);
        assertTrue(cur(fa) instanceof QQFragment);
        fa.setCurFragment(0);
        assertEquals("解绑手机|去设置", row(uc, 2, true));
        // The phone row starts a new FloatActivity for UnbindFragment and finishes the user
        // centre.
        assertTrue(cur(next(fa, FloatActivity.class)) instanceof UnbindFragment);
        assertTrue(fa.isFinishing());

        fa = menu("itg_float_account");
        tap(cur(fa), "itg_account_switch");
        // The switch button asks for confirmation; only the dialog's ok button sends the logout.
        ShadowDialog.getLatestDialog().findViewById(Helper.getResId(fa, "itg_switch_ok")).performClick();
        waitForRequests("/v3/user/user_logout", 1);
        // The last reported code is 7, the same code the host gets on logout.
        assertEquals(Integer.valueOf(7), codes.get(codes.size() - 1));
        assertTrue(fa.isFinishing() && !BrabeTia.isLogin);
        // After switching, the ball is gone from the view tree, unlike close, which only hides it.
        assertNull(view(game, "itg_float_view"));
    }

    @Test
    public void changePasswordChecksInputAndStoresNewPassword() throws Exception {
        add();
        login();
        FloatActivity fa = menu("itg_float_account");
        row(cur(fa), 1, true);
        Fragment cp = cur(fa);
        String[][] cases = { { "wrong1", "newpass1", "当前密码错误！" }, { "pass123", "ab", "新密码格式错误,正确格式：6-20位字母数字！" },
                { "pass123", "pass123", "新旧密码不能相同！" } };
        // None of these three cases reaches the backend, because the later wait expects only one
        // resetpass request; even a wrong current password is caught locally.
        for (String[] c : cases) {
            put(cp, "itg_changepass_curpass", c[0]);
            put(cp, "itg_changepass_newpass", c[1]);
            tap(cp, "itg_changepass_submit");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        put(cp, "itg_changepass_curpass", "pass123");
        put(cp, "itg_changepass_newpass", "newpass1");
        tap(cp, "itg_changepass_submit");
        waitForRequests("/v3/user/resetpass", 1);
        assertEquals("newpass1", account.password);
        // The new password must be stored encrypted in both the single password key and the
        // matching userlist entry.
        assertStoredEncrypted("newpass1", sp.getString("password", ""));
        assertStoredEncrypted("newpass1", Tool.String2AccountList(sp.getString("userlist", "")).get(0).get("userpass"));
        assertTrue(cur(fa) instanceof UserCenterFragment);

        // Without a userlist, a later password change rebuilds it with exactly one entry.
        sp.edit().remove("userlist").commit();
        fa = menu("itg_float_account");
        row(cur(fa), 1, true);
        cp = cur(fa);
        put(cp, "itg_changepass_curpass", "newpass1");
        put(cp, "itg_changepass_newpass", "newpass2");
        tap(cp, "itg_changepass_submit");
        waitForRequests("/v3/user/resetpass", 2);
        assertEquals(1, Tool.String2AccountList(sp.getString("userlist", "")).size());
    }

    @Test
    public void bindPhoneFromUserCentreThenUnbind() throws Exception {
        add();
        login();
        FloatActivity fa = menu("itg_float_account");
        assertEquals("绑定手机|去设置", row(cur(fa), 2, true));
        FloatActivity ba = next(fa, FloatActivity.class);
        Fragment bp = cur(ba);
        assertTrue(bp instanceof BindPhoneFragment);
        // Ten digits fail the phone check before any code request is made.
        put(bp, "itg_bindphone_phone", "1381234567");
        tap(bp, "itg_bindphone_getcode");
        assertEquals("电话号码格式错误!", ShadowToast.getTextOfLatestToast());
        put(bp, "itg_bindphone_phone", "13812345678");
        // A two-digit code fails locally; codes must be 4 to 6 digits.
        put(bp, "itg_bindphone_code", "12");
        tap(bp, "itg_bindphone_submit");
        assertEquals("验证码格式错误!", ShadowToast.getTextOfLatestToast());
        tap(bp, "itg_bindphone_getcode");
        countdown(bp, "itg_bindphone_getcode");
        // Uses the code the backend issued for that number, so the bind only succeeds when the SMS
        // request really went out.
        put(bp, "itg_bindphone_code", backend.lastSmsCode("13812345678"));
        tap(bp, "itg_bindphone_submit");
        waitForRequests("/v3/user/setphone", 1);
        assertEquals("13812345678", account.phone);
        assertEquals("13812345678", sp.getString("phone", ""));
        // A successful bind finishes the bind screen and opens a fresh menu activity, which the
        // next line picks up.
        assertTrue(ba.isFinishing());
        fa = next(ba, FloatActivity.class);

        assertEquals("解绑手机|去设置", row(cur(fa), 2, true));
        Fragment ub = cur(next(fa, FloatActivity.class));
        // The bound number is shown masked, with its middle four digits replaced.
        assertEquals("已绑定手机：138****5678", text(ub, "itg_unbindphone_num"));
        tap(ub, "itg_unbindphone_getcode");
        countdown(ub, "itg_unbindphone_getcode");
        put(ub, "itg_unbindphone_code", backend.lastSmsCode("13812345678"));
        tap(ub, "itg_unbindphone_submit");
        waitForRequests("/v3/user/setphone", 2);
        // Unbinding stores an empty phone both on the server side and in the preferences; the
        // default x proves that the key was written.
        assertEquals("", account.phone);
        assertEquals("", sp.getString("phone", "x"));
        assertEquals(0, index(next(ub.getActivity(), FloatActivity.class)));
    }

    @Test
    public void bindPhoneAfterLoginDeliversLoginOnClose() throws Exception {
        add().isPayUser = 1;
        // A pay user without a phone is sent from login straight to the bind page (index 2), and
        // the host has no login data yet.
        Intent intent = shadowOf(loginThroughHost("player1", "pass123")).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("index", -1));
        assertNull(AKHttpUtil.lastLoginData);
        // The bind page is driven by hand so that its whole teardown can run.
        ActivityController<FloatActivity> c = Robolectric.buildActivity(FloatActivity.class, intent).setup();
        tap(cur(c.get()), "itg_common_back_btn");
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // The login reaches the host only once the back button has closed the page and the
        // activity has been destroyed; the first field is the uid.
        assertEquals(account.userid + "", AKHttpUtil.lastLoginData.split("\\|")[0]);
        waitForRequests("/v3/user/checkdatastate", 1);
        assertEquals(View.VISIBLE, view(game, "itg_float_view").getVisibility());
    }

    @Test
    public void bindQqRefusesBadNumberAndShowsBoundNumber() throws Exception {
        add();
        login();
        FloatActivity fa = menu("itg_float_account");
        row(cur(fa), 3, true);
        Fragment qq = cur(fa);
        // A leading zero is refused; QQ numbers must be 5 to 12 digits and not start with 0.
        put(qq, "itg_bindqq_edit", "0123");
        tap(qq, "itg_bindqq_submit");
        assertEquals("qq号码格式错误", ShadowToast.getTextOfLatestToast());
        put(qq, "itg_bindqq_edit", "123456789");
        tap(qq, "itg_bindqq_submit");
        waitForRequests("/v3/user/setinfo", 1);
        assertEquals("123456789", account.qq);
        // After binding, the page switches into a bound state: it shows the number, relabels the
        // button and locks the input.
        assertEquals("您已绑定QQ号:123456789", text(qq, "itg_hasbang_qq_view").trim());
        assertEquals("更换QQ", text(qq, "itg_bindqq_submit"));
        assertFalse(v(qq, "itg_bindqq_edit").isEnabled());
        // Pressing the button again only unlocks the input for a new number, without sending a
        // request.
        tap(qq, "itg_bindqq_submit");
        assertTrue(v(qq, "itg_bindqq_edit").isEnabled());
        assertEquals("立即绑定", text(qq, "itg_bindqq_submit"));
    }

    @Test
    public void webPagesLoadSignedUrlsAndWalkHistory() throws Exception {
        add();
        login();
        String o = backend.origin() + "/web/";
        FloatActivity fa = menu("itg_float_message");
        Fragment mc = cur(fa);
        WebView w = web(mc, "itg_mes_center_webview");
        // Messages opened from the menu load the signed message URL and hide the secondary back
        // button.
        assertEquals(o + "message" + query(false), shadowOf(w).getLastLoadedUrl());
        assertEquals(View.GONE, v(mc, "itg_common_back_btn2").getVisibility());
        // Progress below 100 shows the bar, and 100 hides it.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v(mc, "itg_mes_center_bar").getVisibility());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, v(mc, "itg_mes_center_bar").getVisibility());
        // Once the history has more than one entry, the secondary back button appears labelled as
        // previous page.
        history(w, o + "message/2");
        assertEquals("上一页", text(mc, "itg_common_back_btn2"));
        assertEquals(View.VISIBLE, v(mc, "itg_common_back_btn2").getVisibility());
        tap(mc, "itg_common_title_close");
        assertTrue(fa.isFinishing());

        fa = menu("itg_float_account");
        row(cur(fa), 0, true);
        mc = cur(fa);
        // Reached from the user centre, the same page shows its back button straight away.
        assertEquals(View.VISIBLE, v(mc, "itg_common_back_btn2").getVisibility());
        w = web(mc, "itg_mes_center_webview");
        history(w, o + "message/2");
        // The first back goes back in the web history and stays on the page; the second, with no
        // history to walk, returns to the user centre.
        tap(mc, "itg_common_back_btn2");
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertSame(mc, cur(fa));
        tap(mc, "itg_common_back_btn2");
        assertTrue(cur(fa) instanceof UserCenterFragment);

        // An unread flag with an update time of 7 makes the message item open the last-message
        // page for update 7.
        sp.edit().putInt("isred_mes", 1).putInt("message_update_time", 7).commit();
        fa = menu("itg_float_message");
        Fragment lm = cur(fa);
        assertEquals(o + "lastmessage/7" + query(false), shadowOf(web(lm, "itg_last_mes_webview")).getLastLoadedUrl());
        // Back from the last-message page leads to the message centre, not out of the menu.
        tap(lm, "itg_common_back_btn2");
        assertTrue(cur(fa) instanceof MessageCenterFragment);

        Fragment sc = cur(menu("itg_float_kf"));
        w = web(sc, "itg_service_center_webview");
        assertEquals(o + "service" + query(false), shadowOf(w).getLastLoadedUrl());
        // The page title from the web client replaces the fragment's title text.
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "在线客服");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("在线客服", text(sc, "itg_common_title_name2"));

        // Zone 12 set through setUserInfo becomes server_id=12, which only the gift page carries
        // in its signed query.
        SqSdk.getInstance(game).setUserInfo(game, "{\"zoneId\":12}");
        String[][] pages = { { "itg_float_gift", "gift" }, { "itg_float_sp", "activity" }, { "itg_float_tj", "recommend" } };
        for (String[] p : pages) {
            Fragment wf = cur(menu(p[0]));
            assertEquals(o + p[1] + query(p[1].equals("gift")), shadowOf(web(wf, "itg_web_webview")).getLastLoadedUrl());
        }
    }

    @Test
    public void pagesComeBackWhenTheMenuIsRecreated() throws Exception {
        add();
        login();
        ActivityController<FloatActivity> c = Robolectric.buildActivity(FloatActivity.class,
                new Intent(game, FloatActivity.class).putExtra("index", 3)).setup();
        // Page 10 is the message page; after recreation the restored instance must still look
        // opened from the menu, with close shown and the secondary back button hidden.
        c.get().setCurFragment(10);
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v(MessageCenterFragment.mesFragment, "itg_common_title_close").getVisibility());
        assertEquals(View.GONE, v(MessageCenterFragment.mesFragment, "itg_common_back_btn2").getVisibility());
    }

    @Test
    public void hostLifecycleHidesShowsAndRemovesBall() throws Exception {
        add();
        login();
        ProxyPluginSDK p = ProxyPluginSDK.getInstance();
        // Pause hides the ball and resume shows it again; the other callbacks are only forwarded
        // and must not throw.
        p.onPause();
        assertEquals(View.GONE, view(game, "itg_float_view").getVisibility());
        p.onResume();
        assertEquals(View.VISIBLE, view(game, "itg_float_view").getVisibility());
        p.onStart();
        p.onStop();
        p.onRestart();
        p.onNewIntent(new Intent());
        p.onActivityResult(1, 0, null);
        p.onConfigurationChanged(game.getResources().getConfiguration());
        p.onSaveInstanceState(new android.os.Bundle());
        p.onRestoreInstanceState(null);
        p.onDestroy();
        // Destroy removes the ball from the game's view tree.
        assertNull(view(game, "itg_float_view"));
    }

    @Test
    public void replaceStringMasksFourMiddleDigits() {
        // An 11-digit number keeps its first 3 and last 4 digits, a 4-character string is fully
        // masked, and shorter or empty input comes back unchanged.
        assertEquals("138****5678", Tool.replaceString("13812345678", 4));
        assertEquals("****", Tool.replaceString("1234", 4));
        assertEquals("12", Tool.replaceString("12", 4));
        assertEquals("", Tool.replaceString("", 4));
    }
}
