package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 
 * 竞价规则初始化：将竞价单的规则写入竞价大厅表头
 *
 */
public class TndVieInitVieRule implements ITndVieInitStatic {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        DynamicObject vieBillObj = context.getVieBillObj();
        IDataModel model = context.getView().getModel();
        model.setValue("viebill", vieBillObj);
        // The hall shows the context's turn, so a later refresh can tell when the bill has moved on.
        model.setValue("vieturns", context.getVieturns());
        model.setValue("viepattern", vieBillObj.getString("viepattern"));
        model.setValue("taxtype", vieBillObj.getString("taxtype"));
        model.setValue("decisiontype", vieBillObj.getString("decisiontype"));
    }
}
