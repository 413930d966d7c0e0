package kd.scm.pds.common.enums;

import java.util.LinkedHashSet;
import java.util.Set;

/** Replacement for the sourcing module's source types (pds_sourcetype numbers): bidding and electronic auction. */
public enum SourceTypeEnums {

    VIE("5"),
    ELECTRONIC_AUCTION("6");

    private final String value;

    SourceTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The given values that are source types. */
    public static Set<String> getValues(String[] nums) {
        Set<String> found = new LinkedHashSet<>();
        for (String v : nums) {
            for (SourceTypeEnums type : values()) {
                if (type.value.equals(v)) {
                    found.add(v);
                }
            }
        }
        return found;
    }
}
