package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Replacement for the sourcing module's component-template helper. A bill's component data are
 * the record of the component's entity whose parentid is the bill's key; a bill's template lists
 * its components in the entry {@code tplentry} (field {@code compkey}).
 */
public class TemplateUtil {

    public static List<String> getCompKeyListByTplEntry(DynamicObject bill) {
        List<String> keys = new ArrayList<>();
        if (bill != null) {
            for (DynamicObject row : bill.getDynamicObjectCollection("tplentry")) {
                keys.add(row.getString("compkey"));
            }
        }
        return keys;
    }

    public static DynamicObject getCompData(DynamicObject bill, String compKey) {
        return getComponentData(String.valueOf(bill.getPkValue()), bill.getDataEntityType().getName(), compKey);
    }

    public static DynamicObject getComponentData(String billId, String entityName, String compKey) {
        return BusinessDataServiceHelper.loadSingle(compKey, "id", new QFilter("parentid", "=", billId).toArray());
    }
}
