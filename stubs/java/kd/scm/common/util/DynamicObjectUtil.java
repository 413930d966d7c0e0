package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Replacement for the sourcing suite's data-object helper. */
public class DynamicObjectUtil {

    /** The names of all header properties of the object's entity. */
    public static List<String> getDynamicAllProperties(DynamicObject obj) {
        return new ArrayList<>(obj.getDataEntityType().getProperties().keySet());
    }

    /** The values of one field of each row, as keys. */
    public static List<Long> col2ListId(DynamicObjectCollection rows, String field) {
        List<Long> ids = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            ids.add(row.getLong(field));
        }
        return ids;
    }
}
