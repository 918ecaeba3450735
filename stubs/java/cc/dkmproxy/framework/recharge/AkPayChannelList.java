// Stand-in for the aggregator framework (host of the channel plug-in): the pay channels offered by the host server.
package cc.dkmproxy.framework.recharge;

import java.util.ArrayList;

public class AkPayChannelList {

    private static volatile ArrayList<String> serverPayList;

    public static void setServerPayList(ArrayList<String> list) {
        serverPayList = list;
    }

    public static ArrayList<String> getServerPayList() {
        return serverPayList;
    }
}
