package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.Values;

/** Replacement for the sourcing suite's common helper: an object's key, 0 for none. */
public class SrmCommonUtil {

    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : Values.toLong(obj.getPkValue());
    }
}
