package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;

/** Stand-in for the host platform's property-changed event: the field and its changes. */
public class PropertyChangedArgs {

    private final Property property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(Property property, ChangeData... changeSet) {
        this.property = property;
        this.changeSet = changeSet;
    }

    public Property getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
