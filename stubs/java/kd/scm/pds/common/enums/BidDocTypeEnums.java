package kd.scm.pds.common.enums;

/** Replacement for the sourcing module's bid-document types (packfiletype): the synthesized bid document. */
public enum BidDocTypeEnums {

    SYN_DOC("2");

    private final String value;

    BidDocTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
