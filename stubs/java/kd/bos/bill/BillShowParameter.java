package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Stand-in for the host platform's bill show parameter: a bill form opened on one bill. */
public class BillShowParameter extends FormShowParameter {

    private Object pkId;
    private BillOperationStatus status;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getStatus() {
        return status;
    }

    public void setStatus(BillOperationStatus status) {
        this.status = status;
    }
}
