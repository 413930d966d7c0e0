/*
 * Intercepts the calculate operation so the bill is saved first, and cancels the calculation when
 * that save fails. Every other operation goes to the parent unchanged.
 */
package kd.scm.tnd.common.comptpl;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TndCostDetailCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        initParam(context);
        BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
        String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
        switch (opKey) {
            case "calculate":
                // 计算前先保存当前单据
                boolean isSuccess = doOperation("save");
                // For calculate the parent's handling is skipped, so only the save result decides
                // whether the calculation goes ahead.
                if (!isSuccess) {
                    beforeDoOperation.setCancel(true);
                }
                break;
            default:
                super.beforeDoOperation(context);
                break;
        }
    }
}
