// Stand-in for the aggregator framework (host of the channel plug-in): the host's pay-channel picker screen.
package cc.dkmproxy.framework.recharge;

import android.app.Activity;

import cc.dkmproxy.framework.bean.AkPayParam;

public class AkRechargeSelectActivity extends Activity {

    private static volatile AkPayParam akPayParam;

    public static void setAkPayParam(AkPayParam param) {
        akPayParam = param;
    }

    public static AkPayParam getAkPayParam() {
        return akPayParam;
    }
}
