/*
 * Tests for the account flows: host login and logout, account and fast registration, password
 * recovery by SMS, real-name certification, the bind-phone redirect, token expiry, input rules and
 * the AES storage format. Most tests add backend accounts, open the login screen through SqSdk
 * (running host init once first), type into views found by name and wait on conditions. Results
 * are read from the SDK's preferences, the backend's account records, the host-side AkSDKConfig
 * state and the codes and payloads recorded for the host. Conditions that depend on a server reply
 * are polled, because the reply arrives asynchronously; purely local checks are asserted at once.
 */
package com.brabetia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabetia.sdk.activity.CertificateActivity;
import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.bean.EncryptObj;
import com.brabetia.sdk.tools.AESHelper;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.GsonUtils;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.LoginCheckVild;
import com.brabetia.sdk.tools.MetaConfig;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.Tool;
import com.sqsdk.sdk.SqSdk;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.util.AKHttpUtil;
import cc.raltato.shouqu.ProxyPluginSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, password recovery, certification, logout and token expiry. */
public class LoginTest extends SdkHarness {

    /**
     * The same preference store the SDK writes its login state to.
     */
    private SharedPreferences prefs() {
        return game.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
    }

    private String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    private String dialogText(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Dialog ids are resolved against the game context, because a dialog has no fragment to
        // resolve through.
        return ((TextView) d.findViewById(Helper.getResId(game, name))).getText().toString();
    }

    private void toast(final String msg) throws Exception {
        // Polls for the toast, because toasts caused by a server reply only appear after that
        // reply arrives.
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean hostLoggedIn() {
        // The host-side login flag, used as the sign that the login actually reached the host.
        return AkSDKConfig.getInstance().isLogin();
    }

    private View ball() {
        // Null once logout or expiry has removed the ball.
        return view(game, "itg_float_view_icon_imageView");
    }

    /** Login screen through SqSdk.login, after host init (and the device-account fetch) when not done yet. */
    private LoginActivity openLogin() throws Exception {
        // Init runs only once per test; the wait for the userlist key holds the test until init's
        // follow-up writes have landed.
        if (!BrabeTia.hasInit) {
            initChannel();
            waitFor(() -> prefs().contains("userlist"));
        }
        SqSdk.getInstance(game).login(game, "");
        return next(game, LoginActivity.class);
    }

    private void submit(LoginActivity login, String name, String pwd) {
        type(login, "itg_login_account", name);
        type(login, "itg_login_pass", pwd);
        click(login, "itg_login_login");
    }

    /** Logs name in on a new login screen, waits until it closes and returns it. */
    private LoginActivity signIn(String name, String pwd) throws Exception {
        final LoginActivity login = openLogin();
        submit(login, name, pwd);
        // The screen finishing is the sign that the login was accepted and handed on.
        waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void hostLoginReachesChannelLoginAndBackReopensLogin() throws Exception {
        BackendStandIn.Account a = backend.addAccount("player1", "pass123");
        LoginActivity login = loginThroughHost("player1", "pass123");
        waitFor(this::hostLoggedIn);

        // The host's login data is uid|tstamp|md5(uid|tstamp|appKey); for example, uid 5 with
        // tstamp 100 gives 5|100| followed by md5 of 5|100| and the app key.
        int t = prefs().getInt("login_tstamp", 0);
        String appKey = MetaConfig.instance(game).getString("appKey");
        assertEquals(a.userid + "|" + t + "|" + DesTool.md5(a.userid + "|" + t + "|" + appKey), AKHttpUtil.lastLoginData);
        assertEquals(String.valueOf(a.userid), AkSDKConfig.sUid);
        assertTrue(login.isFinishing());

        ProxyPluginSDK.getInstance().login();
        LoginActivity again = next(game, LoginActivity.class);
        // Back on a login screen opened by the host finishes it, and the next call expects a new
        // login screen to have been started.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        next(game, LoginActivity.class);
    }

    @Test
    public void hostLogoutEndsSessionAndReportsCode7Once() throws Exception {
        BackendStandIn.Account a = backend.addAccount("player1", "pass123");
        loginThroughHost("player1", "pass123");
        waitFor(() -> hostLoggedIn() && ball() != null);
        String token = prefs().getString("token", "");
        // Clearing first means only the logout's own output is counted.
        codes.clear();
        payloads.clear();

        ProxyPluginSDK.getInstance().logout();
        waitForRequests("/v3/user/user_logout", 1);
        // The logout request carries the stored token, and afterwards the token key is left empty
        // rather than removed.
        assertTrue(backend.lastBody("/v3/user/user_logout").contains(token));
        assertEquals("", prefs().getString("token", null));
        assertFalse(BrabeTia.isLogin);
        assertNull(ball());
        assertEquals(Collections.singletonList(7), codes);
        assertEquals(String.valueOf(a.userid), payloads.get(0).getString("uid"));
        // The logout payload names the account as ak_ followed by the uid.
        assertEquals("ak_" + a.userid, payloads.get(0).getString("account"));
    }

    @Test
    public void accountLoginChecksInputStoresHistoryAndEntersGame() throws Exception {
        BackendStandIn.Account a = backend.addAccount("player1", "pass123");
        backend.addAccount("player2", "pass456");
        final LoginActivity login = openLogin();
        // An empty name and a password containing ! are both refused locally, so no login request
        // is sent.
        submit(login, "", "pass123");
        assertEquals("用户名格式错误,正确格式:3-18位字母数字或下划线！", ShadowToast.getTextOfLatestToast());
        submit(login, "player1", "pass12!");
        assertEquals("密码格式错误,正确格式：6-20位字母数字！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("/v3/user/login"));
        submit(login, "player1", "wrong12");
        // A wrong password is refused by the server, and the screen stays open.
        toast("用户名或密码错误");
        assertFalse(login.isFinishing());

        submit(login, "player1", "pass123");
        waitFor(login::isFinishing);
        // A plain account goes straight into the game, with no bind or certification screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        signIn("player2", "pass456");
        signIn("player1", "pass123");

        // Three logins give only two history entries: the most recent account comes first and a
        // repeat login does not add a duplicate.
        List<HashMap<String, String>> list = Tool.String2AccountList(prefs().getString("userlist", ""));
        assertEquals(2, list.size());
        assertEquals("player1", list.get(0).get("username"));
        assertStoredEncrypted("pass123", list.get(0).get("userpass"));
        assertStoredEncrypted("pass123", prefs().getString("password", ""));
        assertEquals("player2", list.get(1).get("username"));
        assertEquals(a.token, prefs().getString("token", ""));
        // Token and uid come from the last login, which was player1.
        assertEquals(a.userid, prefs().getInt("uid", 0));
        // Each of the three logins makes one checkdatastate request.
        waitForRequests("/v3/user/checkdatastate", 3);
        waitFor(() -> ball() != null);
    }

    @Test
    public void accountWithoutPhoneGoesToBindPhoneFirst() throws Exception {
        backend.addAccount("payer1", "pass123").isPayUser = 1;
        backend.addAccount("fresh1", "pass123");
        for (String name : new String[] { "payer1", "fresh1" }) {
            // A pay user, or a first-time flag isF=1, is sent to bind a phone; the redirect sets
            // bind_from to 1, resets isF and does not log in the host.
            prefs().edit().putInt("isF", name.equals("fresh1") ? 1 : 0).putInt("bind_from", 0).commit();
            Intent bind = shadowOf(signIn(name, "pass123")).getNextStartedActivity();
            assertEquals(FloatActivity.class.getName(), bind.getComponent().getClassName());
            assertEquals(2, bind.getIntExtra("index", -1));
            assertEquals(1, prefs().getInt("bind_from", 0));
            assertEquals(0, prefs().getInt("isF", -1));
        }
        assertFalse(hostLoggedIn());
    }

    /**
     * Set by accounts() so that a test can check the drop-down closed after a pick.
     */
    private PopupWindow popup;

    /** Clicks the account button; returns the rows of the drop-down it shows. */
    private ListView accounts(LoginActivity login) throws Exception {
        click(login, "itg_login_account_more");
        // Reads LoginFragment's private popupWindow by reflection, from the fragment shown in
        // itg_login_content.
        Field f = Class.forName("com.brabetia.sdk.fragment.LoginFragment").getDeclaredField("popupWindow");
        f.setAccessible(true);
        popup = (PopupWindow) f.get(login.getSupportFragmentManager().findFragmentById(Helper.getResId(login, "itg_login_content")));
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(Helper.getResId(login, "itg_account_listview"));
    }

    @Test
    public void accountButtonFillsStoredAccountAndEyeTogglesPassword() throws Exception {
        backend.deviceAccounts.add("dev_one");
        backend.addAccount("player1", "pass123");
        signIn("player1", "pass123");
        prefs().edit().putString("password", "old123").commit();
        LoginActivity login = openLogin();
        // The password field is prefilled from the single password key, here overwritten with
        // old123.
        assertEquals("old123", text(login, "itg_login_pass"));
        ListView rows = accounts(login);
        // Two rows are shown: the signed-in player1 first, then the device account.
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
        assertEquals("dev_one", text(login, "itg_login_account"));
        // Picking the device account clears the password, since none is stored for it.
        assertEquals("", text(login, "itg_login_pass"));
        assertFalse(popup.isShowing());
        accounts(login).performItemClick(null, 0, 0);
        assertEquals("player1", text(login, "itg_login_account"));
        // Picking player1 restores pass123 from its userlist entry rather than the overwritten
        // password key.
        assertEquals("pass123", text(login, "itg_login_pass"));

        EditText pwd = (EditText) view(login, "itg_login_pass");
        // The eye button toggles between shown and masked password text.
        click(login, "itg_login_pass_see");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, "itg_login_pass_see");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registrationChecksInputAndFastRegisteredAccountLogsIn() throws Exception {
        backend.addAccount("taken1", "pass123");
        LoginActivity login = openLogin();
        click(login, "itg_login_regist");
        register(login, "ab", "pass123");
        assertEquals("用户名格式错误,正确格式:3-18位字母数字或下划线！", ShadowToast.getTextOfLatestToast());
        register(login, "newbie1", "pass1");
        assertEquals("密码格式错误,正确格式：6-20位字母数字！", ShadowToast.getTextOfLatestToast());
        // This click unticks the agreement box, so a valid name and password are then refused with
        // the agreement question.
        click(login, "itg_regist_agreement_check");
        register(login, "newbie1", "pass123");
        assertEquals("是否同意游戏协议？", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("/v3/user/register"));

        click(login, "itg_regist_agreement_btn");
        // The agreement button shows a dialog that loads the agreement page.
        WebView web = ShadowDialog.getLatestDialog().findViewById(Helper.getResId(game, "itg_agreement_webview"));
        assertEquals(backend.origin() + "/web/agreement", shadowOf(web).getLastLoadedUrl());
        click(login, "itg_regist_agreement_check");
        register(login, "taken1", "pass123");
        toast("用户名已存在");

        click(login, "itg_regist_fast");
        // Fast registration fills in a name starting with sq and an 8-character password of
        // lowercase letters and digits.
        waitFor(() -> text(login, "itg_regist_account").startsWith("sq"));
        String name = text(login, "itg_regist_account"), pwd = text(login, "itg_regist_pass");
        assertTrue(pwd, pwd.matches("[a-z0-9]{8}"));
        click(login, "itg_regist_confirm");
        waitFor(this::hostLoggedIn);
        assertEquals(pwd, backend.account(name).password);
        assertEquals(name, prefs().getString("name", ""));
        assertStoredEncrypted(pwd, prefs().getString("password", ""));
        assertStoredEncrypted(pwd, Tool.String2AccountList(prefs().getString("userlist", "")).get(0).get("userpass"));
        assertTrue(login.isFinishing());
        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Registration saves exactly one screenshot, named brabetia_ followed by digits and ending
        // in .png, in the public Pictures folder.
        assertTrue(shots.length == 1 && shots[0].getName().matches("brabetia_\\d+\\.png") && shots[0].length() > 0);
    }

    private void register(LoginActivity login, String name, String pwd) {
        type(login, "itg_regist_account", name);
        type(login, "itg_regist_pass", pwd);
        click(login, "itg_regist_confirm");
    }

    @Test
    public void findPasswordBySmsCodeResetsAndRefillsLogin() throws Exception {
        BackendStandIn.Account a = backend.addAccount("player1", "pass123");
        a.phone = "13800000001";
        final LoginActivity login = openLogin();
        click(login, "itg_login_findpass");
        // Ten digits fail the mobile check, and no SMS request is sent.
        type(login, "itg_findpass_mobile", "1380000000");
        click(login, "itg_findpass_getcode");
        assertEquals("手机号格式错误,正确格式:11位手机号！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("/v3/user/smsnologin"));

        click(login, "itg_to_ser");
        // With nothing installed to handle the chat intent, the service button shows a dialog with
        // the contact number instead.
        assertEquals("您还未安装QQ，请添加客服QQ：800000002", dialogText("itg_noqq_mes"));
        Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800000002"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mobileqq";
        info.activityInfo.name = "com.tencent.mobileqq.Chat";
        // After a resolver is registered for that view intent, the same button starts it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(qq, info);
        click(login, "itg_to_ser");
        assertEquals(qq.getData(), shadowOf(login).getNextStartedActivity().getData());

        type(login, "itg_findpass_mobile", a.phone);
        click(login, "itg_findpass_getcode");
        final Button getCode = (Button) view(login, "itg_findpass_getcode");
        // A successful code request disables the button and starts a countdown on its label.
        waitFor(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("可重取("));
        type(login, "itg_findpass_code", "1234");
        type(login, "itg_findpass_newpass", "newpass1");
        click(login, "itg_findpass_confirm");
        // A wrong code is refused by the server, and the password stays unchanged.
        toast("验证码错误");
        assertEquals("pass123", a.password);

        type(login, "itg_findpass_code", backend.lastSmsCode(a.phone));
        click(login, "itg_findpass_confirm");
        // The page switches back to login once the login field exists, prefilled with the account
        // and its new password.
        waitFor(() -> view(login, "itg_login_account") != null);
        assertEquals("player1", text(login, "itg_login_account"));
        assertEquals("newpass1", text(login, "itg_login_pass"));
        assertStoredEncrypted("newpass1", prefs().getString("password", ""));
        assertEquals("newpass1", a.password);
    }

    /** Logs name in, expecting the certification screen; returns it with its intent checked. */
    private CertificateActivity certify(String name, int type, int from) throws Exception {
        Intent i = shadowOf(signIn(name, "pass123")).getNextStartedActivity();
        // cer_type and cer_from tell the certification screen how strict it is and where to go
        // after it.
        assertEquals(type, i.getIntExtra("cer_type", 0));
        assertEquals(from, i.getIntExtra("cer_from", 0));
        return launch(CertificateActivity.class, i);
    }

    @Test
    public void forcedCertificationAtLoginCompletesLogin() throws Exception {
        BackendStandIn.Account a = backend.addAccount("cer1", "pass123");
        // identifyAsk 3 leads to forced certification, and its message is shown in the opening
        // note dialog.
        a.identifyAsk = 3;
        a.identifyMsg = "请先实名认证";
        CertificateActivity cer = certify("cer1", StatusCode.CER_TYPE_LOGIN_FORCE, StatusCode.CER_FROM_LOGIN_COMMON);
        assertEquals("请先实名认证", dialogText("itg_cer_note_mes"));
        ShadowDialog.getLatestDialog().findViewById(Helper.getResId(game, "itg_cer_note_ok")).performClick();
        click(cer, "itg_cer_confirm");
        // Empty name or number fields are refused locally, and the login stays held back.
        assertEquals("姓名或身份证号码不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(hostLoggedIn());

        type(cer, "itg_cer_name", "张三");
        type(cer, "itg_cer_num", "110101199001011234");
        click(cer, "itg_cer_confirm");
        waitFor(this::hostLoggedIn);
        // Certification is recorded in is_cer_user, and a later login of the same account goes
        // straight in.
        assertTrue(prefs().getBoolean("is_cer_user", false));
        assertEquals("110101199001011234", a.idCard);
        assertTrue(cer.isFinishing());
        assertNull(shadowOf(signIn("cer1", "pass123")).getNextStartedActivity());
    }

    @Test
    public void certificationCancelAndBindAfterCertification() throws Exception {
        backend.addAccount("opt1", "pass123").identifyAsk = 2;
        backend.addAccount("force1", "pass123").identifyAsk = 3;
        BackendStandIn.Account payer = backend.addAccount("payer1", "pass123");
        payer.identifyAsk = 2;
        payer.isPayUser = 1;

        CertificateActivity cer = certify("force1", StatusCode.CER_TYPE_LOGIN_FORCE, StatusCode.CER_FROM_LOGIN_COMMON);
        click(cer, "itg_cer_cancel");
        // Cancelling forced certification refuses the login and returns to the login screen.
        assertEquals("实名认证失败，无法登录游戏！", ShadowToast.getTextOfLatestToast());
        assertFalse(BrabeTia.isLogin);
        assertTrue(cer.isFinishing());
        next(game, LoginActivity.class);
        assertFalse(hostLoggedIn());

        cer = certify("opt1", StatusCode.CER_TYPE_LOGIN_COMMON, StatusCode.CER_FROM_LOGIN_COMMON);
        // identifyAsk 2 makes certification optional, so cancelling still completes the login.
        click(cer, "itg_cer_cancel");
        waitFor(this::hostLoggedIn);

        // A pay user is sent to certification with the to-bind origin and, after it, on to the
        // bind page (index 2).
        final CertificateActivity bound = certify("payer1", StatusCode.CER_TYPE_LOGIN_COMMON, StatusCode.CER_FROM_LOGIN_TOBIND);
        type(bound, "itg_cer_name", "李四");
        type(bound, "itg_cer_num", "110101199001015678");
        click(bound, "itg_cer_confirm");
        waitFor(bound::isFinishing);
        Intent bind = shadowOf(bound).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("index", -1));
    }

    @Test
    public void expiredTokenTellsUserLogsOutAndHostGetsCode7() throws Exception {
        BackendStandIn.Account a = backend.addAccount("player1", "pass123");
        loginThroughHost("player1", "pass123");
        waitFor(() -> hostLoggedIn() && ball() != null);
        backend.expireTokens();
        codes.clear();

        // Page 1 is the change-password page; its request is the first to meet the expired token.
        FloatActivity.show(game, 1);
        FloatActivity page = next(game, FloatActivity.class);
        type(page, "itg_changepass_curpass", "pass123");
        type(page, "itg_changepass_newpass", "newpass1");
        click(page, "itg_changepass_submit");
        // On the expired reply the SDK reports code 7 once, tells the user, clears the token and
        // ball, finishes the page and sends a logout request; the password stays unchanged.
        waitForCode(7);
        assertEquals("登录已失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(7), codes);
        assertEquals(String.valueOf(a.userid), payloads.get(payloads.size() - 1).getString("uid"));
        assertEquals("pass123", a.password);
        assertEquals("", prefs().getString("token", null));
        assertFalse(BrabeTia.isLogin);
        assertNull(ball());
        assertTrue(page.isFinishing());
        waitForRequests("/v3/user/user_logout", 1);
    }

    @Test
    public void inputRulesBoundaries() {
        // s18 is 18 characters and s20 is 20, the upper limits for a name and a password.
        String s18 = "abcdefghij_1234567", s20 = "abcdefghij1234567890";
        assertTrue(LoginCheckVild.checkValid("ab_", StatusCode.CHECK_NAME)
                && LoginCheckVild.checkValid(s18, StatusCode.CHECK_NAME));
        // Names must be 3 to 18 letters, digits or underscores; null is refused.
        assertFalse(LoginCheckVild.checkValid("ab", StatusCode.CHECK_NAME)
                || LoginCheckVild.checkValid(s18 + "x", StatusCode.CHECK_NAME)
                || LoginCheckVild.checkValid("ab-c", StatusCode.CHECK_NAME)
                || LoginCheckVild.checkValid(null, StatusCode.CHECK_NAME));
        assertTrue(LoginCheckVild.checkValid("abc123", StatusCode.CHECK_PASSWORD)
                && LoginCheckVild.checkValid(s20, StatusCode.CHECK_PASSWORD));
        // Passwords must be 6 to 20 letters or digits; an underscore is refused.
        assertFalse(LoginCheckVild.checkValid("abc12", StatusCode.CHECK_PASSWORD)
                || LoginCheckVild.checkValid(s20 + "x", StatusCode.CHECK_PASSWORD)
                || LoginCheckVild.checkValid("abc_123", StatusCode.CHECK_PASSWORD));
        assertTrue(LoginCheckVild.isMobileNO("13800000000"));
        // A mobile number needs exactly 11 digits starting with 1.
        assertFalse(LoginCheckVild.isMobileNO("1380000000") || LoginCheckVild.isMobileNO("138000000000")
                || LoginCheckVild.isMobileNO("23800000000"));
        assertTrue(LoginCheckVild.isCheckNO("1234") && LoginCheckVild.isCheckNO("123456"));
        // Codes must be 4 to 6 digits, and QQ numbers 5 to 12 digits without a leading zero.
        assertFalse(LoginCheckVild.isCheckNO("123") || LoginCheckVild.isCheckNO("1234567") || LoginCheckVild.isCheckNO("12a4"));
        assertTrue(LoginCheckVild.isQQ("10000") && LoginCheckVild.isQQ("123456789012"));
        assertFalse(LoginCheckVild.isQQ("1000") || LoginCheckVild.isQQ("1234567890123") || LoginCheckVild.isQQ("012345"));
    }

    @Test
    public void aesRoundTripAndTamperedSignRefused() throws Exception {
        String one = AESHelper.encrypt("pass123", game, prefs()), two = AESHelper.encrypt("pass123", game, prefs());
        // Encrypting the same text twice gives different outputs, yet both decrypt back to it.
        assertNotEquals(one, two);
        assertEquals("pass123", AESHelper.decrypt(one, game, prefs()));
        // The output is Base64 of JSON holding value, iv and sign; the copy keeps value and iv but
        // sets sign to md5 of the value alone.
        EncryptObj o = GsonUtils.GsonToBean(new String(Base64.decode(one, Base64.NO_WRAP), "UTF-8"), EncryptObj.class);
        String bad = GsonUtils.GsonString(new EncryptObj(o.getValue(), o.getIv(), DesTool.md5(o.getValue())));
        try {
            AESHelper.decrypt(Base64.encodeToString(bad.getBytes("UTF-8"), Base64.NO_WRAP), game, prefs());
            fail("tampered sign accepted");
        } catch (Exception expected) {
            // decrypt must refuse that sign with the exact message sign error.
            assertTrue(expected.getMessage(), "sign error".equals(expected.getMessage()));
        }
    }
}
