package kd.scm.tnd.common.util;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.ParamUtil;

/** Base of the message, letter, list-filter and task tests: their data in the in-memory store. */
public abstract class StoreData {

    /** A new start: empty store, no parameters or grants; account acc, user 900 from this machine. */
    @BeforeEach
    protected void resetStore() {
        Store.clear();
        ParamUtil.clear();
        PermissionServiceHelper.clear();
        RequestContext.get().setAccountId("acc");
        RequestContext.get().setCurrUserId(900);
        RequestContext.get().setLoginIP("127.0.0.1");
    }

    /** A new object: field/value pairs; Object[][] gives entry rows, long[] the keys of a multi-reference. */
    public static DynamicObject obj(String entity, long id, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("id", id);
        return set(o, kv);
    }

    private static DynamicObject set(DynamicObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String f = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof Object[][]) {
                for (Object[] row : (Object[][]) v) {
                    set(o.getDynamicObjectCollection(f).addNew(), row);
                }
            } else if (v instanceof long[]) {
                for (long id : (long[]) v) {
                    o.getDynamicObjectCollection(f).addNew().set("fbasedataid", id);
                }
            } else {
                o.set(f, v);
            }
        }
        return o;
    }

    public static DynamicObject save(String entity, long id, Object... kv) {
        return SaveServiceHelper.save(new DynamicObject[] {obj(entity, id, kv)})[0];
    }

    /** Bare records of the entity. */
    public static void ids(String entity, long... ids) {
        for (long id : ids) {
            save(entity, id);
        }
    }

    public static void supUser(long id, long user, long bizPartner, String enable, boolean admin) {
        save("pur_supuser", id, "user", user, "bizpartner", bizPartner, "enable", enable, "isadmin", admin);
    }

    /** The current user 900 is a supplier user of partner 200, whose suppliers these are. */
    public static void mySuppliers(long... ids) {
        ids("bd_bizpartner", 200);
        ids("bos_user", 900);
        supUser(300, 900, 200, "1", false);
        for (long id : ids) {
            save("bd_supplier", id, "bizpartner", 200);
        }
    }
}
