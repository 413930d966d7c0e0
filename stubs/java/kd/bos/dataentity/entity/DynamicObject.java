package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.dataentity.metadata.dynamicobject.Values;
import kd.bos.db.Store;

/**
 * Stand-in for the host platform's data object: values by property name. A reference holds a
 * DynamicObject (set with a key, it is loaded from the store when read), {@code X_id} sets
 * reference X by key, dotted paths walk references, and an entry holds a DynamicObjectCollection.
 * An object without a type is a query row: it holds each column under the name it was selected by.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            for (Property p : type.getProperties().values()) {
                values.put(p.getName(), p.isEntry() ? new DynamicObjectCollection(p.getEntryType(), this) : p.defaultValue());
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        if (type == null) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return getOwn(name);
        }
        Object head = getOwn(name.substring(0, dot));
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(name.substring(dot + 1));
        }
        if (head == null) {
            return null;
        }
        throw new IllegalArgumentException("'" + name + "' is not a path of entity " + type.getName());
    }

    private Object getOwn(String name) {
        Property p = type.getProperties().get(name);
        if (p == null) {
            Property ref = idOf(name);
            return Values.toLong(getOwn(ref.getName()));
        }
        Object v = values.get(name);
        if (p.isRef() && v != null && !(v instanceof DynamicObject)) {
            v = Store.load(p.getRefEntity(), v);
            values.put(name, v);
        }
        return v;
    }

    /** The reference property that {@code X_id} names; any other unknown name is an error, as on the host. */
    private Property idOf(String name) {
        Property ref = name.endsWith("_id") ? type.getProperties().get(name.substring(0, name.length() - 3)) : null;
        if (ref == null || !ref.isRef()) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property '" + name + "'");
        }
        return ref;
    }

    public void set(String name, Object value) {
        if (type == null) {
            values.put(name, value);
            return;
        }
        Property p = type.getProperties().get(name);
        if (p == null) {
            p = idOf(name);
        }
        values.put(p.getName(), p.convert(value));
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A copy as the store keeps it: references by key, entries copied row by row. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) c.values.get(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy());
                }
                continue;
            }
            c.values.put(e.getKey(), v instanceof DynamicObject && type != null ? ((DynamicObject) v).getPkValue() : v);
        }
        return c;
    }

    @Override
    public String toString() {
        return (type == null ? "row" : type.getName()) + values;
    }
}
