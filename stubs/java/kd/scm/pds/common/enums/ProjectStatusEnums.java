package kd.scm.pds.common.enums;

/** Replacement for the sourcing module's statuses of a quote line. */
public enum ProjectStatusEnums {
    QUOTED("quoted");

    private final String value;

    ProjectStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
