/*
 * Gives every SDK test a clean process state. It nulls the SDK singletons by reflection, resets
 * the static flags, listeners and framework fields the tests read, and starts a fresh
 * BackendStandIn keyed with the appKey and sign from MetaConfig. The SDK reaches that backend
 * through the brabetia.api.origin property. A plain Activity plays the game and receives the
 * host's result codes and payloads in two lists filled together. The helpers idle the main looper
 * while polling, so replies handled on HttpTool threads reach the UI code before assertions run.
 */
package com.brabetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.tools.AESHelper;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.HttpTool;
import com.brabetia.sdk.tools.InterTool;
import com.brabetia.sdk.tools.MetaConfig;
import com.sqsdk.sdk.SqSdk;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.plugin.AKStatistics;
import cc.dkmproxy.framework.util.AKHttpUtil;
import cc.dkmproxy.openapi.AkSDK;
import cc.raltato.shouqu.ProxyPluginSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.BackendStandIn;
import standin.BillingStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: a fresh backend stand-in, a game activity given to the host stand-in, the
 * SDK's singletons and statics cleared, and the host's result codes collected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {

    /**
     * Rebuilt for each test in setUpHost and stopped in stopBackend.
     */
    protected BackendStandIn backend;
    protected Activity game;
    /**
     * The result callback appends to codes and payloads together, so one index pairs a code with
     * its data, as in payloads.get(codes.indexOf(7)).
     */
    protected final List<Integer> codes = new ArrayList<Integer>();
    protected final List<JSONObject> payloads = new ArrayList<JSONObject>();
    /**
     * Every URL passed to HttpTool.postJson, checked after each test.
     */
    private final List<String> urls = new ArrayList<String>();

    @Before
    public void setUpHost() throws Exception {
        // Each class's static instance field is nulled so that no object from an earlier test
        // stays in it.
        for (Class<?> c : new Class<?>[] { SqSdk.class, BrabeTia.class, InterTool.class, ProxyPluginSDK.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field http = HttpTool.class.getDeclaredField("instance");
        http.setAccessible(true);
        // HttpTool's instance becomes a subclass that records each URL and then posts as usual, so
        // stopBackend can check the scheme of every request.
        http.set(null, new HttpTool() {
            @Override
            public void postJson(int requestCode, String url, String json, HttpCallBackListener listener) {
                urls.add(url);
                super.postJson(requestCode, url, json, listener);
            }
        });
        // The chained assignment sets all four flags to false.
        BrabeTia.isHideLogo = BrabeTia.hasInit = BrabeTia.isLogin = BrabeTia.isPayLock = false;
        BrabeTia.inListener = BrabeTia.payListener = BrabeTia.exitListener = null;
        BrabeTia.userListener = null;
        InterTool.list.clear();
        // These framework statics, including the scripted order reply and the statistics list,
        // outlive a test, so each one is reset here.
        AkSDKConfig.sUid = AkSDKConfig.sAccount = AkSDKConfig.sToken = null;
        AkSDKConfig.onEnterRoleInfo = null;
        AkSDKConfig.getInstance().setIsInit(false);
        AkSDKConfig.getInstance().setIsLogin(false);
        AKHttpUtil.orderReply = null;
        AKHttpUtil.lastLoginData = null;
        AKStatistics.getInstance().events.clear();
        // Billing starts unpaid, and PayTest marks it paid only where it wants a success.
        BillingStandIn.setPaid(false);

        MetaConfig config = MetaConfig.instance(RuntimeEnvironment.getApplication());
        // The backend gets the same appKey and sign the SDK reads from the app's metadata, so both
        // sides share them.
        backend = new BackendStandIn(config.getString("appKey"), config.getString("sign"));
        // start() returns the backend's origin, which reaches the SDK through this system
        // property.
        System.setProperty("brabetia.api.origin", backend.start());
        // setup() takes the activity through create, start and resume, so it can host views and
        // dialogs.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AkSDK.getInstance().setActivity(game);
        AkSDK.getInstance().setResultCallback(new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                codes.add(code);
                payloads.add(data);
            }
        });
    }

    /** Every request the SDK made went over https (the stand-in's origin replaces it only on the way out). */
    @After
    public void stopBackend() {
        backend.stop();
        for (String url : urls) {
            assertTrue(url, url.startsWith("https://"));
        }
    }

    /** A password kept on the device is not its plain text, and reads back as it. */
    protected void assertStoredEncrypted(String password, String stored) throws Exception {
        assertNotEquals(password, stored);
        assertEquals(password, AESHelper.decrypt(stored, game, null));
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10-second deadline, and the loop fails as soon as it is past it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs everything posted to the main looper so far. The short sleep gives
            // background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so work posted by the same reply runs before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests the backend has had to path. */
    protected int count(String path) {
        int n = 0;
        // The backend's threads add to requests, so it is read under its lock. r[0] holds the
        // path.
        synchronized (backend.requests) {
            for (String[] r : backend.requests) {
                n += r[0].equals(path) ? 1 : 0;
            }
        }
        return n;
    }

    /** Waits until the backend has had n requests to path and the app has handled their replies. */
    protected void waitForRequests(final String path, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (count(path) < n) {
                    return false;
                }
                // The count rises once the backend receives a request, before the app has handled
                // the reply. Waiting until no live thread is named HttpTool makes the wait last
                // until that handling is done.
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.getName().equals("HttpTool") && t.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    protected void waitForCode(final int code) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Codes received earlier in the test also satisfy this wait.
                return codes.contains(code);
            }
        });
    }

    /** Host init through the plug-in, waiting for its result code. */
    protected void initChannel() throws Exception {
        ProxyPluginSDK.getInstance().initChannelSDK();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any code ends the wait, whether init succeeded or not.
                return !codes.isEmpty();
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that from started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // A null intent or one for another class fails with both names in the message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, intent);
    }

    protected View view(Activity activity, String name) {
        // The id is looked up by resource name through Helper, against the given activity.
        return activity.findViewById(Helper.getResId(activity, name));
    }

    protected void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    protected void click(Activity activity, String name) {
        view(activity, name).performClick();
        // Idles the main looper so that handlers posted by the click have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Init, host login() and an account login on the SDK's login screen; returns the login screen. */
    protected LoginActivity loginThroughHost(String name, String password) throws Exception {
        initChannel();
        ProxyPluginSDK.getInstance().login();
        LoginActivity login = next(game, LoginActivity.class);
        type(login, "itg_login_account", name);
        type(login, "itg_login_pass", password);
        click(login, "itg_login_login");
        // Returns once one login request's reply has been handled. Callers that need
        // AkSDKConfig.sToken wait for it separately.
        waitForRequests("/v3/user/login", 1);
        return login;
    }
}
