package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;

/** Stand-in for the host platform's form data model: the header object, its entries and each entry's current row. */
public class AbstractFormDataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** The entry holding a field (or the reference that {@code X_id} names), or null for a header field. */
    private String entryOf(String field) {
        String name = field.split("\\.")[0];
        for (Property p : dataEntity.getDataEntityType().getProperties().values()) {
            if (p.isEntry() && (p.getEntryType().getProperties().containsKey(name)
                    || name.endsWith("_id") && p.getEntryType().getProperties().containsKey(name.substring(0, name.length() - 3)))) {
                return p.getName();
            }
        }
        return null;
    }

    @Override
    public Object getValue(String field) {
        return dataEntity.get(field);
    }

    @Override
    public Object getValue(String field, int row) {
        return getEntryRowEntity(entryOf(field), row).get(field);
    }

    @Override
    public void setValue(String field, Object value) {
        dataEntity.set(field, value);
    }

    @Override
    public void setValue(String field, Object value, int row) {
        String entry = entryOf(field);
        if (entry == null) {
            throw new IllegalArgumentException("no entry of " + dataEntity.getDataEntityType().getName() + " has field " + field);
        }
        getEntryRowEntity(entry, row).set(field, value);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The flag is ignored in this stub, which always returns the same header object with all its
     * entry rows; on the platform, true asks for the entry data to be included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return dataEntity.getDynamicObjectCollection(entry);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** Values set from here to endInit are not user edits; this stand-in fires no change events either way. */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }
}
