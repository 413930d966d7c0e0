package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.Values;
import kd.bos.db.Store;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;

/** Replacement for the sourcing module's common helpers. */
public class PdsCommonUtils {

    public static long object2Long(Object value) {
        return Values.toLong(value);
    }

    public static String object2String(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static boolean object2Boolean(Object value) {
        return Values.toBoolean(value);
    }

    /** Gives the bill a new number that no bill of the entity has yet. */
    public static void setBillNo(String entityName, DynamicObject bill) {
        String billNo;
        do {
            billNo = entityName.toUpperCase() + "-" + Store.newId();
        } while (QueryServiceHelper.exists(entityName, new QFilter("billno", "=", billNo).toArray()));
        bill.set("billno", billNo);
    }

    /** The suppliers of the business partner of the current user's supplier-user record. */
    public static List<Long> getSupplierByUserOfBizPartner() {
        DynamicObjectCollection supUsers = QueryServiceHelper.query("pur_supuser", "bizpartner",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray());
        List<Long> partners = DynamicObjectUtil.col2ListId(supUsers, "bizpartner");
        if (partners.isEmpty()) {
            return new ArrayList<>();
        }
        return DynamicObjectUtil.col2ListId(QueryServiceHelper.query("bd_supplier", "id",
                new QFilter("bizpartner", "in", partners).toArray()), "id");
    }

    public static String getLoginIp() {
        return RequestContext.get().getLoginIP();
    }

    /** The key under which a page of the entity for this key is kept for the current user. */
    public static String getPageIdKey(IFormView view, String entityName, String key) {
        return RequestContext.get().getCurrUserId() + "_" + entityName + "_" + key;
    }

    /** Copies the named values (less the excluded) from an object into a row of the model. */
    public static void copyDynamicObjectValue(DynamicObject src, List<String> properties, Set<String> excluded,
            IDataModel model, int row) {
        for (String property : properties) {
            if (!excluded.contains(property)) {
                model.setValue(property, src.get(property), row);
            }
        }
    }

    /**
     * The fields a field mapper (a stored {@code pds_fieldmapper} record) maps from one entity to
     * another: the extension fields carried between them.
     */
    public static List<String> getPropertiesFromFieldMapper(String srcEntity, String tgtEntity) {
        QFilter filter = new QFilter("srcentity", "=", srcEntity).and("tgtentity", "=", tgtEntity);
        List<String> fields = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("pds_fieldmapper", "entryentity.field", filter.toArray())) {
            fields.add(row.getString("entryentity.field"));
        }
        return fields;
    }
}
