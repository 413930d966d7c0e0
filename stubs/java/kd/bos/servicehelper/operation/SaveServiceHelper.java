package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.Store;

/** Stand-in for the host platform's save service: stores each object, giving new ones a key. */
public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.save(obj);
        }
        return objs;
    }
}
