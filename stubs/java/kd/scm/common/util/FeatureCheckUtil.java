package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the licence server's check of the tendering feature. No licence server can be had
 * here, so it always refuses: {@code hasLicense} is false, with the message why.
 */
public class FeatureCheckUtil {

    public static Map<String, Object> checkTndFeature() {
        Map<String, Object> result = new HashMap<>(2);
        result.put("hasLicense", Boolean.FALSE);
        result.put("licenseMsg", "招投标功能未获得许可，请联系管理员。");
        return result;
    }
}
