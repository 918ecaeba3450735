/*
 * Tests for SDK initialisation through the host plug-in and SqSdk, and for the update prompt the
 * init reply can trigger. Each test sets backend fields, such as the error number, the update mode
 * or the device accounts, before running init. It then checks the first code recorded in codes,
 * the stored preferences, and flags such as BrabeTia.hasInit. Success gives code 1, and failure or
 * an unreachable backend gives code 2. An update prompt holds back any code until it is dismissed.
 */
package com.brabetia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.StatusCode;
import com.sqsdk.sdk.SqSdk;
import com.sqsdk.sdk.inter.SqInitCallBackListener;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.raltato.shouqu.ProxyPluginSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Init through the plug-in, and the update prompt. */
public class InitTest extends SdkHarness {

    @Test
    public void initStoresReplyAndLoginScreenShowsDeviceAccount() throws Exception {
        // hideLtd=1 in the reply should set BrabeTia.isHideLogo.
        backend.hideLtd = 1;
        backend.deviceAccounts.add("player_one");
        initChannel();
        // Init is followed by a device-account request; waiting for it means the device name has
        // been stored before the login screen opens.
        waitForRequests("/v3/user/deviceuser", 1);

        assertEquals(Integer.valueOf(1), codes.get(0));
        // The init request carries the game id from configuration together with partner, channel
        // and package fields.
        assertEquals("1", payloads.get(0).getString("game_id"));
        assertTrue(payloads.get(0).has("partner_id") && payloads.get(0).has("channel_id") && payloads.get(0).has("game_pkg"));
        SharedPreferences sp = game.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
        // Page URLs from the init reply are kept in preferences for later pages to build on.
        assertEquals(backend.origin() + "/web/gift", sp.getString("giftUrl", ""));
        assertEquals(backend.origin() + "/web/lastmessage/", sp.getString("last_message_url", ""));
        assertTrue(BrabeTia.isHideLogo && BrabeTia.hasInit && AkSDKConfig.getInstance().isInit());

        ProxyPluginSDK.getInstance().login();
        LoginActivity login = next(game, LoginActivity.class);
        // The login screen prefills the account field with the device account.
        assertEquals("player_one", ((EditText) view(login, "itg_login_account")).getText().toString());
        assertEquals(View.VISIBLE, view(login, "itg_top_name").getVisibility());
    }

    @Test
    public void deviceAccountsAreFetchedOnlyUntilStored() throws Exception {
        backend.deviceAccounts.add("player_one");
        initChannel();
        waitForRequests("/v3/user/deviceuser", 1);
        // The second init still reaches the backend, but the device-account fetch is skipped
        // because a name is already stored.
        ProxyPluginSDK.getInstance().initChannelSDK();
        waitForRequests("/v3/game/init", 2);
        assertEquals(1, count("/v3/user/deviceuser"));
        assertEquals("player_one", game.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE).getString("name", ""));
    }

    @Test
    public void initErrorReachesOnInitFailAndHostGetsCode2() throws Exception {
        // An errno of 0 makes the init reply an error carrying the maintenance message.
        backend.initErrno = 0;
        // A one-slot array lets the anonymous listener hand its result back; waitFor polls until
        // either callback fills it.
        final String[] failure = new String[1];
        SqSdk.getInstance(game).initSDK(game, new SqInitCallBackListener() {
            public void onInitSuccess() {
                failure[0] = "success";
            }

            public void onInitFail(String msg) {
                failure[0] = msg;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failure[0] != null;
            }
        });
        assertEquals("服务器维护中", failure[0]);
        assertFalse(BrabeTia.hasInit);

        // After the failed init, the host path reports code 2.
        initChannel();
        assertEquals(Integer.valueOf(2), codes.get(0));
    }

    @Test
    public void unreachableBackendGivesCode2() throws Exception {
        // With the backend stopped, init cannot get a reply and the host gets 2.
        backend.stop();
        initChannel();
        assertEquals(Integer.valueOf(2), codes.get(0));
    }

    @Test
    public void optionalUpdateCanBeLaterAndOkOpensUrl() throws Exception {
        backend.update = 1;
        backend.updateVersion = 9;
        backend.updateNotice = "新版本已发布";
        ProxyPluginSDK.getInstance().initChannelSDK();
        waitForRequests("/v3/game/init", 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本已发布", ((TextView) dialog.findViewById(Helper.getResId(game, "itg_loading_omes"))).getText().toString());
        // While the optional prompt is open, no code has been reported yet.
        assertTrue(codes.isEmpty());
        dialog.findViewById(Helper.getResId(game, "itg_loading_osure")).performClick();
        // Ok opens the download URL from the reply with a view intent and leaves the dialog up.
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(backend.origin() + "/download/game.apk", open.getDataString());

        dialog.findViewById(Helper.getResId(game, "itg_loading_odimiss")).performClick();
        // Dismissing the prompt completes init: code 1 is reported and hasInit is set.
        assertEquals(Integer.valueOf(1), codes.get(0));
        assertTrue(BrabeTia.hasInit);
    }

    @Test
    public void forcedUpdateHasNoWayPast() throws Exception {
        backend.update = 2;
        backend.updateVersion = 9;
        ProxyPluginSDK.getInstance().initChannelSDK();
        waitForRequests("/v3/game/init", 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Mode 2 hides the dismiss button, so init never completes and no code is reported.
        assertEquals(View.GONE, dialog.findViewById(Helper.getResId(game, "itg_loading_odimiss")).getVisibility());
        assertTrue(codes.isEmpty());
        assertFalse(BrabeTia.hasInit);
    }
}
