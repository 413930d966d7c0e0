package kd.scm.common.enums;

/** Replacement for the sourcing suite's confirm status of a supplier (cfmstatus): confirmed or rejected. */
public enum ConfirmStatusEnum {

    CONFIRM("B"),
    REJECT("C");

    private final String val;

    ConfirmStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
