// Stand-in for the aggregator framework (host of the channel plug-in): string helpers.
package cc.dkmproxy.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    public static JSONObject toJSON(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }
}
