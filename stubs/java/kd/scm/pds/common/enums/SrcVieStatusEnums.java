package kd.scm.pds.common.enums;

/** Replacement for the sourcing module's bidding statuses: a value as stored, and the name shown. */
public enum SrcVieStatusEnums {
    BEENEXAMINED("A", "已审核"), BIDDING("B", "竞价中"), PAUSED("C", "已暂停"), EVALUATING("D", "评估中");

    private final String value;
    private final String name;

    SrcVieStatusEnums(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static SrcVieStatusEnums getEnums(String value) {
        for (SrcVieStatusEnums e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
