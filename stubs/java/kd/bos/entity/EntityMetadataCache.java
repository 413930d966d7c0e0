package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;

/**
 * Stand-in for the host platform's metadata cache. An entity's metadata is the plain resource
 * {@code metadata/<entity>.txt}: a line {@code @ name} gives the display name, each other line
 * {@code field kind [entity]} a field (kinds: text, int, long, decimal, bool, date, ref, multiref,
 * entry), and indented lines the fields of the entry above them. Every entity and entry row has
 * the key {@code id}; a multiref field is an entry whose rows hold {@code fbasedataid}.
 */
public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return CACHE.computeIfAbsent(entityName, EntityMetadataCache::read);
    }

    private static MainEntityType read(String entityName) {
        InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + entityName + ".txt");
        if (in == null) {
            throw new IllegalArgumentException("no metadata for entity '" + entityName + "'");
        }
        MainEntityType type = new MainEntityType(entityName);
        type.addProperty(new Property("id", "long", null));
        DynamicObjectType entry = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                if (line.startsWith("@")) {
                    type.setDisplayName(new LocaleString(line.substring(1).trim()));
                    continue;
                }
                String[] parts = line.trim().split("\\s+");
                boolean inEntry = Character.isWhitespace(line.charAt(0));
                Property p = new Property(parts[0], "multiref".equals(parts[1]) ? "entry" : parts[1], parts.length > 2 ? parts[2] : null);
                if ("entry".equals(p.getKind())) {
                    DynamicObjectType rowType = new DynamicObjectType(entityName + "." + p.getName());
                    rowType.addProperty(new Property("id", "long", null));
                    rowType.addProperty(new Property("seq", "int", null));
                    if ("multiref".equals(parts[1])) {
                        rowType.addProperty(new Property("fbasedataid", "ref", parts[2]));
                    }
                    p.setEntryType(rowType);
                }
                if (inEntry) {
                    entry.addProperty(p);
                } else {
                    type.addProperty(p);
                    entry = p.getEntryType();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return type;
    }
}
