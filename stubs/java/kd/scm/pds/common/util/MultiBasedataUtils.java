package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/** Replacement for the sourcing module's multi-reference helper: the keys a multi-reference field holds. */
public class MultiBasedataUtils {

    public static Set<Long> getBasedataIdSet(DynamicObject obj, String field) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : obj.getDynamicObjectCollection(field)) {
            ids.add(row.getLong("fbasedataid.id"));
        }
        return ids;
    }
}
