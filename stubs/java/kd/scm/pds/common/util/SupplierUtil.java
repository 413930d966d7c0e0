package kd.scm.pds.common.util;

import java.util.List;

import kd.scm.common.util.ParamUtil;

/** Replacement for the sourcing module's supplier helper: which supplier field the supplier-type parameter filters on. */
public class SupplierUtil {

    /** The current user's suppliers. */
    public static List<Long> getAllSupIdByBizPartnerAndSupType() {
        return PdsCommonUtils.getSupplierByUserOfBizPartner();
    }

    /** The tendering parameter suppliertype; bd_supplier when not set. */
    public static String getSupType(Object appId) {
        Object type = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
        return type == null || "".equals(type) ? "bd_supplier" : type.toString();
    }

    /** The field to filter on: supplier for bd_supplier, else the supplier behind it (supplier.supplier). */
    public static String getSupProBySupType(String supType) {
        return "bd_supplier".equals(supType) ? "supplier" : "supplier.supplier";
    }
}
