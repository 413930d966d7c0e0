package kd.bos.bill;

/** Stand-in for the host platform's bill status when a bill is opened. */
public enum BillOperationStatus {
    EDIT
}
