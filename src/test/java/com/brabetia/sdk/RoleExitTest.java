/*
 * Covers what the plug-in does apart from pay. Role events upload the role to /v3/user/playerinfo
 * and save it in the SDK's SharedPreferences, and an expired token logs the player out. The back
 * key opens the exit dialog, or the host's own confirm before init, and customer service needs an
 * activity. Each test drives ProxyPluginSDK as the host would and reads results from
 * BackendStandIn, the collected host codes and Robolectric shadows.
 */
package com.brabetia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.StatusCode;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.extend.AkCustomerAct;
import cc.dkmproxy.framework.recharge.RaltatoAlertDailog;
import cc.dkmproxy.openapi.AkSDK;
import cc.raltato.shouqu.ProxyPluginSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Role info upload, the back key and exit dialog, and customer service. */
public class RoleExitTest extends SdkHarness {

    @Test
    public void roleEventsUploadRoleAndExpiredTokenLogsOut() throws Exception {
        BackendStandIn.Account account = backend.addAccount("player_one", "pass1234");
        loginThroughHost("player_one", "pass1234");
        // The data-state check after login is awaited so that the float icon is in place before it
        // is asserted.
        waitForRequests("/v3/user/checkdatastate", 1);
        assertTrue(view(game, "itg_float_view_icon_imageView") != null);

        // This call comes before onEnterRoleInfo is set and uploads nothing, which is why only two
        // playerinfo requests are counted later.
        ProxyPluginSDK.getInstance().createRole();
        AkRoleParam role = new AkRoleParam();
        role.setRoleId("r77");
        role.setRoleName("剑客");
        role.setRoleLevel(3);
        role.setServerId("12");
        role.setServerName("一区");
        AkSDKConfig.onEnterRoleInfo = role;
        ProxyPluginSDK.getInstance().createRole();
        waitForRequests("/v3/user/playerinfo", 1);
        // This is the body the backend stored. The level key is spelled role_leve, and server_id
        // arrives as the number 12 from the string "12".
        JSONObject sent = new JSONObject(account.roleJson);
        assertEquals(account.token, sent.getString("token"));
        assertEquals("r77", sent.getString("role_id"));
        assertEquals("剑客", sent.getString("role_name"));
        assertEquals(3, sent.getInt("role_leve"));
        assertEquals(12, sent.getInt("server_id"));
        assertEquals("一区", sent.getString("server_name"));
        // The same role is kept on the device under StatusCode.DATA_KEY, with the server id stored
        // as an int.
        SharedPreferences sp = game.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
        assertEquals("r77", sp.getString("roleId", ""));
        assertEquals("剑客", sp.getString("gameRole", ""));
        assertEquals(12, sp.getInt("serverId", 0));
        assertEquals("一区", sp.getString("serverName", ""));

        // The same AkRoleParam object is changed in place, so roleUpLevel reads level 4 through
        // AkSDKConfig.onEnterRoleInfo and uploads again.
        role.setRoleLevel(4);
        ProxyPluginSDK.getInstance().roleUpLevel();
        waitForRequests("/v3/user/playerinfo", 2);
        assertEquals(4, new JSONObject(account.roleJson).getInt("role_leve"));
        assertEquals(4, sp.getInt("roleLevel", 0));
        assertEquals(2, count("/v3/user/playerinfo"));

        // With tokens expired, enterGame leads to code 7 carrying the user id as a string, a
        // toast, and the saved token blanked to "". The login flag is cleared and the float icon
        // removed.
        backend.expireTokens();
        ProxyPluginSDK.getInstance().enterGame();
        waitForCode(7);
        assertEquals(String.valueOf(account.userid), payloads.get(codes.indexOf(7)).getString("uid"));
        assertEquals("登录已失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("", sp.getString("token", null));
        assertFalse(BrabeTia.isLogin);
        assertNull(view(game, "itg_float_view_icon_imageView"));
    }

    @Test
    public void backKeyOpensExitDialogWhoseButtonsWork() throws Exception {
        // Init must finish first, because before init the back key shows the host's dialog
        // instead, as the next test checks.
        initChannel();
        Dialog dialog = backDialog();
        dialog.findViewById(id("itg_exit_continue")).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        // Gift and recommend each open FloatActivity, at index 3 and 5, without killing the
        // process.
        backDialog().findViewById(id("itg_exit_gift")).performClick();
        assertEquals(3, floatIndex());
        backDialog().findViewById(id("itg_exit_recommand")).performClick();
        assertEquals(5, floatIndex());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        dialog = backDialog();
        // Only exit finishes the game activity and kills the process.
        dialog.findViewById(id("itg_exit_exit")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyBeforeInitShowsHostConfirm() throws Exception {
        // An init errno of 0 leaves hasInit false. The back key then falls through to the host's
        // RaltatoAlertDailog and is still reported as handled.
        backend.initErrno = 0;
        initChannel();
        assertFalse(BrabeTia.hasInit);
        assertTrue(ProxyPluginSDK.getInstance().onBackPressed());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RaltatoAlertDailog && dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void customerServiceOpensOnlyWithActivity() throws Exception {
        ProxyPluginSDK.getInstance().openCustomerserviceCenter();
        assertEquals(AkCustomerAct.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Without an activity the request starts nothing, not even from the application context.
        AkSDK.getInstance().setActivity(null);
        ProxyPluginSDK.getInstance().openCustomerserviceCenter();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    private Dialog backDialog() {
        // Back must be reported handled and leave a dialog showing, which is then returned.
        assertTrue(ProxyPluginSDK.getInstance().onBackPressed());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private int id(String name) {
        return Helper.getResId(game, name);
    }

    private int floatIndex() {
        // Consumes the next start, checks that it is FloatActivity and returns its "index" extra,
        // or -1 when the extra is absent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("index", -1);
    }
}
