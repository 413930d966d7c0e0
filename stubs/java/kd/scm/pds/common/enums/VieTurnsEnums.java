package kd.scm.pds.common.enums;

/** Replacement for the sourcing module's bidding turns. */
public enum VieTurnsEnums {
    VIE01("VIE01");

    private final String value;

    VieTurnsEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
