package kd.scm.pds.common.comptpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * Replacement for the sourcing module's component-template service of a bill: it keeps the bill's
 * view, model and page cache, lists the components the bill's template attaches, and opens one.
 */
public class PdsCompTplServiceImpl {

    private IFormView view;
    private IDataModel model;
    private Map<String, String> pageCache;

    /** Takes the bill's view, its model and its page cache from what the host hands over. */
    public void initParam(PdsCompTplContext context) {
        this.view = context.getView();
        this.model = view.getModel();
        this.pageCache = context.getPageCache();
    }

    protected IFormView getView() {
        return view;
    }

    protected IDataModel getModel() {
        return model;
    }

    protected Map<String, String> getPageCache() {
        return pageCache;
    }

    /** Runs an operation of the bill through its view; true when it succeeds. */
    protected boolean doOperation(String opKey) {
        return view.invokeOperation(opKey).isSuccess();
    }

    /** Nothing to do beyond what the host does: the operation is left as it is. */
    public void beforeDoOperation(PdsCompTplContext context) {
    }

    public boolean isShowComponent(String compKey) {
        return true;
    }

    /** The params a component opens with: a new map on each call. */
    public Map<String, Object> getCompParams(String compKey) {
        return new HashMap<>();
    }

    /** The components listed in the bill's template: a new list on each call. */
    public List<String> getAttachCompKeyList() {
        return TemplateUtil.getCompKeyListByTplEntry(model.getDataEntity());
    }

    public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
        return true;
    }

    /** Opens the component's data record of this bill (a new one when it has none) in the target page. */
    public BillShowParameter getShowParam(String compKey, String targetPage) {
        DynamicObject compData = TemplateUtil.getCompData(model.getDataEntity(), compKey);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(compKey);
        parameter.setPkId(compData == null ? null : compData.getPkValue());
        parameter.setPageId(targetPage);
        return parameter;
    }
}
