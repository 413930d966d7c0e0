package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Replacement for the sourcing suite's business-partner helper: a supplier's business partner. */
public class BizPartnerUtil {

    /** The business partner of the stored supplier (bd_supplier.bizpartner), 0 for none. */
    public static long getBizPartnerBySupplier(long supplierId) {
        DynamicObject row = QueryServiceHelper.queryOne("bd_supplier", "bizpartner",
                new QFilter("id", "=", supplierId).toArray());
        return row == null ? 0L : row.getLong("bizpartner");
    }
}
