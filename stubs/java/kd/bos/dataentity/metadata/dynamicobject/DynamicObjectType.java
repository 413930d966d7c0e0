package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the host platform's entity type: the properties of an entity (or of one of its
 * entries) as read from the plain metadata files (see EntityMetadataCache).
 */
public class DynamicObjectType {

    /** One property: its name, kind (text, int, long, decimal, bool, date, ref, entry) and referenced entity. */
    public static class Property {
        private final String name;
        private final String kind;
        private final String refEntity;
        private DynamicObjectType entryType;

        public Property(String name, String kind, String refEntity) {
            this.name = name;
            this.kind = kind;
            this.refEntity = refEntity;
        }

        public String getName() {
            return name;
        }

        public String getKind() {
            return kind;
        }

        public String getRefEntity() {
            return refEntity;
        }

        public DynamicObjectType getEntryType() {
            return entryType;
        }

        public void setEntryType(DynamicObjectType entryType) {
            this.entryType = entryType;
        }

        public boolean isRef() {
            return "ref".equals(kind);
        }

        public boolean isEntry() {
            return entryType != null;
        }

        /** The value a new object holds for this property. */
        public Object defaultValue() {
            switch (kind) {
                case "text": return "";
                case "int": return 0;
                case "long": return 0L;
                case "decimal": return BigDecimal.ZERO;
                case "bool": return Boolean.FALSE;
                default: return null;
            }
        }

        /** Converts a value to this property's kind, as the host does on set. */
        public Object convert(Object value) {
            if (isEntry() || value instanceof DynamicObjectCollection) {
                return value;
            }
            if (value == null || "".equals(value) && !"text".equals(kind)) {
                return isRef() || "date".equals(kind) ? null : defaultValue();
            }
            switch (kind) {
                case "text": return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
                case "int": return (int) Values.toLong(value);
                case "long": return Values.toLong(value);
                case "decimal": return Values.toDecimal(value);
                case "bool": return Values.toBoolean(value);
                case "date": return (Date) value;
                case "ref":
                    if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
                        return value;
                    }
                    long pk = Values.toLong(value);
                    return pk == 0 ? null : pk;
                default: return value;
            }
        }
    }

    private final String name;
    private final Map<String, Property> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, Property> getProperties() {
        return properties;
    }

    public void addProperty(Property property) {
        properties.put(property.getName(), property);
    }
}
