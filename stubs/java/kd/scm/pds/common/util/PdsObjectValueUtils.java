package kd.scm.pds.common.util;

import kd.bos.dataentity.metadata.dynamicobject.Values;

/** Replacement for the sourcing module's value comparison: references by key, numbers by value. */
public class PdsObjectValueUtils {

    public static boolean isEqualObject(Object a, Object b, String proType) {
        return Values.normalize(a).equals(Values.normalize(b));
    }
}
