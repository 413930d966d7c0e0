/*
 * Keeps saved data objects in static in-memory maps, one per entity and keyed by primary key, and
 * stores and returns copies, so a caller's object never shares state with the stored one. A query
 * scans every object of the entity and joins its header with the rows of the first entry named by
 * the columns, filters or order. It keeps the joined rows that pass every filter and sorts them in
 * memory by the order keys. Snapshot and restore swap whole table maps so that a transaction can
 * roll back.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.dataentity.metadata.dynamicobject.Values;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's database: saved objects per entity by primary key, in memory,
 * one JVM. Objects go in and come out as copies. A query joins an entity's header with the rows of
 * the one entry its columns and filters name, as the host does.
 */
public final class Store {

    private static Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();
    private static long nextId = 100000L;

    private Store() {
    }

    /** Empties the store (the host's part starts from a new database). */
    public static synchronized void clear() {
        tables = new HashMap<>();
    }

    public static synchronized long newId() {
        return ++nextId;
    }

    /** Gives a new object (and new entry rows) a key, and keeps a copy. */
    public static synchronized DynamicObject save(DynamicObject obj) {
        if (Values.toLong(obj.getPkValue()) == 0) {
            obj.set("id", newId());
        }
        for (Property p : obj.getDataEntityType().getProperties().values()) {
            if (p.isEntry()) {
                int seq = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    if (row.getLong("id") == 0) {
                        row.set("id", newId());
                    }
                    row.set("seq", seq++);
                }
            }
        }
        tables.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(obj.getLong("id"), obj.copy());
        return obj;
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        EntityMetadataCache.getDataEntityType(entity);
        DynamicObject obj = tables.getOrDefault(entity, new HashMap<>()).get(Values.toLong(pk));
        return obj == null ? null : obj.copy();
    }

    public static synchronized List<DynamicObject> all(String entity) {
        EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject obj : tables.getOrDefault(entity, new HashMap<>()).values()) {
            list.add(obj.copy());
        }
        return list;
    }

    /** The objects of which at least one joined row passes the filters. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : all(entity)) {
            String entry = entryOf(obj, new String[0], filters, null);
            for (DynamicObject row : joined(obj, entry)) {
                if (matches(obj, entry, row, filters)) {
                    found.add(obj);
                    break;
                }
            }
        }
        return found;
    }

    /** Query rows: each selected column under the name it was selected by, references as keys. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        String[] columns = Arrays.stream(selectFields.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
        List<Object[]> sorted = new ArrayList<>();
        String[] orders = orderBy == null ? new String[0] : orderBy.split(",");
        for (DynamicObject obj : all(entity)) {
            String entry = entryOf(obj, columns, filters, orderBy);
            for (DynamicObject row : joined(obj, entry)) {
                if (!matches(obj, entry, row, filters)) {
                    continue;
                }
                DynamicObject result = new DynamicObject(null);
                for (String c : columns) {
                    Object v = resolve(obj, entry, row, c);
                    result.set(c, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                Object[] keys = new Object[orders.length + 1];
                for (int i = 0; i < orders.length; i++) {
                    keys[i] = resolve(obj, entry, row, orders[i].trim().split("\\s+")[0]);
                }
                keys[orders.length] = result;
                sorted.add(keys);
            }
        }
        Comparator<Object[]> order = (a, b) -> 0;
        for (int i = 0; i < orders.length; i++) {
            int k = i;
            boolean desc = orders[i].trim().toLowerCase().endsWith(" desc");
            Comparator<Object[]> c = (a, b) -> Values.compare(a[k], b[k]);
            order = order.thenComparing(desc ? c.reversed() : c);
        }
        sorted.sort(order);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object[] keys : sorted) {
            rows.add((DynamicObject) keys[orders.length]);
        }
        return rows;
    }

    private static boolean matches(DynamicObject obj, String entry, DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(path -> resolve(obj, entry, row, path))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The entry that the columns, filters or order name, if any. */
    private static String entryOf(DynamicObject obj, String[] columns, QFilter[] filters, String orderBy) {
        List<String> paths = new ArrayList<>(Arrays.asList(columns));
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    paths.addAll(f.getProperties());
                }
            }
        }
        if (orderBy != null) {
            for (String o : orderBy.split(",")) {
                paths.add(o.trim().split("\\s+")[0]);
            }
        }
        for (String path : paths) {
            Property p = obj.getDataEntityType().getProperties().get(path.split("\\.")[0]);
            if (p != null && p.isEntry()) {
                return p.getName();
            }
        }
        return null;
    }

    private static List<DynamicObject> joined(DynamicObject obj, String entry) {
        List<DynamicObject> rows = entry == null ? new ArrayList<>() : new ArrayList<>(obj.getDynamicObjectCollection(entry));
        if (rows.isEmpty()) {
            rows.add(null);
        }
        return rows;
    }

    private static Object resolve(DynamicObject obj, String entry, DynamicObject row, String path) {
        int dot = path.indexOf('.');
        if (entry != null && path.split("\\.")[0].equals(entry)) {
            return row == null ? null : dot < 0 ? row.getPkValue() : row.get(path.substring(dot + 1));
        }
        return obj.get(path);
    }

    /** A copy of every table, for a transaction to go back to. */
    public static synchronized Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        tables.forEach((k, v) -> copy.put(k, new LinkedHashMap<>(v)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, Map<Long, DynamicObject>>) snapshot;
    }
}
