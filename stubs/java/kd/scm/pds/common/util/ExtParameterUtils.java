package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.Values;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Replacement for the sourcing module's flow parameters: the value a source flow (a stored
 * {@code pds_flowconfig} record, rows of paramkey / paramvalue) gives a key, else the default.
 */
public class ExtParameterUtils {

    public static Object getExtParameterValueById(String formKey, long flowId, String paramKey, Object defaultValue, long billPk) {
        DynamicObject flow = flowId == 0 ? null : BusinessDataServiceHelper.loadSingle(flowId, formKey);
        if (flow != null) {
            for (DynamicObject row : flow.getDynamicObjectCollection("entryentity")) {
                if (paramKey.equals(row.getString("paramkey"))) {
                    return row.getString("paramvalue");
                }
            }
        }
        return defaultValue;
    }

    public static boolean convertToBoolen(Object value) {
        return Values.toBoolean(value);
    }
}
