// Stand-in for the aggregator framework (host of the channel plug-in): platform key/value settings.
package cc.dkmproxy.framework.util;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    private static final PlatformConfig INSTANCE = new PlatformConfig();

    private final Map<String, String> data = new HashMap<String, String>();

    private PlatformConfig() {
    }

    public static PlatformConfig getInstance() {
        return INSTANCE;
    }

    public synchronized String getData(String key, String def) {
        String v = data.get(key);
        return v == null ? def : v;
    }

    public synchronized void setData(String key, String value) {
        data.put(key, value);
    }
}
