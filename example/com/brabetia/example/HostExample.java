package com.brabetia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.MetaConfig;

import cc.dkmproxy.openapi.AkSDK;
import cc.raltato.shouqu.ProxyPluginSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, run under Robolectric: starts the backend stand-in, gives the aggregator
 * stand-in a game Activity and a result callback that prints each code, then calls the plug-in's
 * initChannelSDK() and login(). Run: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        MetaConfig config = MetaConfig.instance(RuntimeEnvironment.getApplication());
        BackendStandIn backend = new BackendStandIn(config.getString("appKey"), config.getString("sign"));
        System.setProperty("brabetia.api.origin", backend.start());
        backend.deviceAccounts.add("player_one");

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous callback can store a result that this method reads
        // afterwards.
        final JSONObject[] initResult = new JSONObject[1];
        AkSDK.getInstance().setActivity(game);
        AkSDK.getInstance().setResultCallback(new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                System.out.println("host result: code " + code + " " + data);
                initResult[0] = data;
            }
        });

        ProxyPluginSDK.getInstance().initChannelSDK();
        // Polls at most 500 times with a 20 ms sleep, so about 10 seconds, and idles the main
        // looper on each pass so posted callbacks run. It stops once the callback has stored
        // non-null data.
        for (int i = 0; i < 500 && initResult[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        ProxyPluginSDK.getInstance().login();
        // The Activity started from the game is rebuilt with Robolectric from its recorded intent,
        // so its onCreate really runs.
        Intent next = shadowOf(game).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText account = login.findViewById(Helper.getResId(login, "itg_login_account"));
        System.out.println("login screen opened: " + next.getComponent().getClassName()
                + ", account shown: " + account.getText());
        backend.stop();
    }
}
