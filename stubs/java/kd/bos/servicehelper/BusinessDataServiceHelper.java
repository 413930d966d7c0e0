package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.Store;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's data service: loads whole objects from the in-memory store. */
public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    /**
     * Both filtered loads ignore selectFields, returning whole objects; the platform loads only
     * listed fields.
     */
    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = Store.load(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return Store.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
