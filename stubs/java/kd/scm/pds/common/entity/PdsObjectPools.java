package kd.scm.pds.common.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Replacement for the sourcing module's object pool: objects kept by key, such as the id of a page already open. */
public class PdsObjectPools {

    private static final Map<String, Object> POOL = new ConcurrentHashMap<>();

    public static Object getInstance(String key) {
        return POOL.get(key);
    }

    public static void put(String key, Object value) {
        POOL.put(key, value);
    }
}
