// Stand-in for the aggregator framework (host of the channel plug-in): host configuration and login state.
package cc.dkmproxy.framework;

import cc.dkmproxy.framework.bean.AkRoleParam;

public class AkSDKConfig {

    public static String AK_GAMEID = "1";
    public static String AK_PARTNERID = "1";
    public static String AK_CHANNEL_ID = "1";

    public static String sUid;
    public static String sAccount;
    public static String sToken;

    public static AkRoleParam onEnterRoleInfo;

    private static final AkSDKConfig INSTANCE = new AkSDKConfig();

    private volatile boolean isInit;
    private volatile boolean isLogin;

    private AkSDKConfig() {
    }

    public static AkSDKConfig getInstance() {
        return INSTANCE;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
