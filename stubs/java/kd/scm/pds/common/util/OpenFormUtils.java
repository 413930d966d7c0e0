package kd.scm.pds.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ListShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;

/** Replacement for the sourcing module's form openers: each shows a form through the view. */
public class OpenFormUtils {

    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack callBack, String targetPageId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setPageId(targetPageId);
        show(view, parameter, formId, showType, params, callBack);
    }

    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack callBack) {
        openDynamicPage(view, formId, showType, params, callBack, null);
    }

    public static void openListPage(IFormView view, String entityName, ShowType showType, Map<String, Object> params,
            QFilter filter, CloseCallBack callBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entityName);
        parameter.setListFilter(filter);
        show(view, parameter, "bos_list", showType, params, callBack);
    }

    public static void openBillPage(IFormView view, String entityName, Object pkId, BillOperationStatus status,
            ShowType showType, Map<String, Object> params, CloseCallBack callBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        show(view, parameter, entityName, showType, params, callBack);
    }

    private static void show(IFormView view, FormShowParameter parameter, String formId, ShowType showType,
            Map<String, Object> params, CloseCallBack callBack) {
        parameter.setFormId(formId);
        parameter.setShowType(showType);
        parameter.setCloseCallBack(callBack);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        view.showForm(parameter);
    }
}
