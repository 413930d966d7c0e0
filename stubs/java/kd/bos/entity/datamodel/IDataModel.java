/*
 * This stub declares only part of the platform's model interface, which also has calls for adding
 * and deleting entry rows.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Stand-in for the host platform's form data model. */
public interface IDataModel {

    Object getValue(String field);

    Object getValue(String field, int row);

    void setValue(String field, Object value);

    void setValue(String field, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    DynamicObjectCollection getEntryEntity(String entry);

    int getEntryRowCount(String entry);

    int getEntryCurrentRowIndex(String entry);

    void setEntryCurrentRowIndex(String entry, int row);

    DynamicObject getEntryRowEntity(String entry, int row);

    void beginInit();

    void endInit();
}
