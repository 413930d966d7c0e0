package kd.scm.pds.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** Replacement for the sourcing module's check that the current user holds a permission on a bill's organisation. */
public class CheckPermission4OrgUtils {

    public static boolean checkPermission4Org(String entityName, String billId, String permItemId, String appId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(Long.valueOf(billId), entityName);
        return bill != null && PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
                entityName, permItemId).getHasPermOrgs().contains(bill.getLong("org.id"));
    }
}
