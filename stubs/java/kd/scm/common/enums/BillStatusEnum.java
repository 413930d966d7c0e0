package kd.scm.common.enums;

/** Replacement for the sourcing suite's bill status (billstatus): the submitted status. */
public enum BillStatusEnum {

    SUBMIT("B");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
