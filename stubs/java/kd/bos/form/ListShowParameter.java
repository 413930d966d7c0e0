package kd.bos.form;

import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's list show parameter: an entity's list, with a filter. */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private QFilter listFilter;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public QFilter getListFilter() {
        return listFilter;
    }

    public void setListFilter(QFilter listFilter) {
        this.listFilter = listFilter;
    }
}
