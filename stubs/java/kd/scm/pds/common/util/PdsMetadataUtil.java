package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.entity.EntityMetadataCache;

/** Replacement for the sourcing module's metadata helper: the kind of each field of a form. */
public class PdsMetadataUtil {

    /** Field name to kind, for the header fields and, when asked, the entries' fields too. */
    public static Map<String, String> getProTypeMap(String formKey, boolean withEntries) {
        Map<String, String> types = new HashMap<>();
        for (Property p : EntityMetadataCache.getDataEntityType(formKey).getProperties().values()) {
            types.put(p.getName(), p.getKind());
            if (withEntries && p.isEntry()) {
                for (Property f : p.getEntryType().getProperties().values()) {
                    types.putIfAbsent(f.getName(), f.getKind());
                }
            }
        }
        return types;
    }
}
