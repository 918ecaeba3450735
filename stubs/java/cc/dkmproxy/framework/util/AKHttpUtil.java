// Stand-in for the aggregator framework (host of the channel plug-in): the host's own server (login of channel credentials, order creation); answers synchronously.
package cc.dkmproxy.framework.util;

import android.app.Activity;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;

public class AKHttpUtil {

    public interface SuccessCallback {
        void onSuccess(JSONObject json);

        void onFaile(String message);
    }

    public static volatile String lastLoginData;

    public static volatile JSONObject orderReply;

    private static final AtomicInteger ORDER_COUNTER = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void login(Activity activity, String channelData, SuccessCallback cb) {
        lastLoginData = channelData;
        String[] parts = channelData == null ? new String[0] : channelData.split("\\|", -1);
        if (parts.length < 3 || TextUtils.isEmpty(parts[0])) {
            cb.onFaile("参数错误");
            return;
        }
        String uid = parts[0];
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x & 0xff));
        }
        AkSDKConfig.sUid = uid;
        AkSDKConfig.sAccount = "ak_" + uid;
        AkSDKConfig.sToken = token.toString();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("account", AkSDKConfig.sAccount);
            json.put("token", AkSDKConfig.sToken);
        } catch (JSONException e) {
            cb.onFaile(e.getMessage());
            return;
        }
        cb.onSuccess(json);
    }

    public static void payOrderId(Activity activity, String uid, AkPayParam param, SuccessCallback cb) {
        JSONObject reply = orderReply;
        if (reply == null) {
            reply = new JSONObject();
            try {
                reply.put("orderId", "AK" + ORDER_COUNTER.incrementAndGet());
                reply.put("payType", 1);
            } catch (JSONException e) {
                cb.onFaile(e.getMessage());
                return;
            }
        }
        cb.onSuccess(reply);
    }
}
