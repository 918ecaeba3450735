// Stand-in for the aggregator framework (host of the channel plug-in): the host's customer-service screen.
package cc.dkmproxy.framework.extend;

import android.app.Activity;

public class AkCustomerAct extends Activity {
}
