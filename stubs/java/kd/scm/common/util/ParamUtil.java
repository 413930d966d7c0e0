package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

/** Replacement for the sourcing suite's application parameters: values per (application, key), set by the host's part. */
public class ParamUtil {

    private static final Map<String, Object> PARAMS = new HashMap<>();

    public static Object getParamObj(String appId, String key) {
        return PARAMS.get(appId + "/" + key);
    }

    public static void setParamObj(String appId, String key, Object value) {
        PARAMS.put(appId + "/" + key, value);
    }

    public static void clear() {
        PARAMS.clear();
    }
}
