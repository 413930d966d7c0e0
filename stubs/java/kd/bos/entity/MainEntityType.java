package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the host platform's main entity type: an entity's properties and display name. */
public class MainEntityType extends DynamicObjectType {

    private LocaleString displayName;

    public MainEntityType(String name) {
        super(name);
        this.displayName = new LocaleString(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
