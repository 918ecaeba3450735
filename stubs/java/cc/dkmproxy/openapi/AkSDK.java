// Stand-in for the aggregator framework (host of the channel plug-in): entry point holding the game activity and result callback.
package cc.dkmproxy.openapi;

import android.app.Activity;

import org.json.JSONObject;

public class AkSDK {

    public interface ResultCallback {
        void onResult(int code, JSONObject data);
    }

    private static final AkSDK INSTANCE = new AkSDK();

    private Activity activity;
    private ResultCallback resultCallback;

    private AkSDK() {
    }

    public static AkSDK getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
}
