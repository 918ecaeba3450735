// Stand-in for the aggregator framework (host of the channel plug-in): payment statistics; records events in order.
package cc.dkmproxy.framework.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;

public class AKStatistics {

    private static final AKStatistics INSTANCE = new AKStatistics();

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private AKStatistics() {
    }

    public static AKStatistics getInstance() {
        return INSTANCE;
    }

    public void setPaymentStart(String orderId, String channel, String currency, float price) {
        events.add("paymentStart:" + orderId);
    }

    public void setPayment(String orderId, String channel, String currency, float price) {
        events.add("payment:" + orderId);
    }

    public void setGamePaymentStart(AkRoleParam role, AkPayParam param, String orderId, String channel,
            String currency, float price, float virtual, String productName, int count) {
        events.add("gamePaymentStart:" + orderId);
    }

    public void setGamePayment(AkRoleParam role, AkPayParam param, String orderId, String channel,
            String currency, float price, float virtual, String productName, int count) {
        events.add("gamePayment:" + orderId);
    }
}
