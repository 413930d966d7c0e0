/*
 * Guards quote bill operations with a license check, gives a fresh number to a bill whose number
 * is already taken on save and submit, and runs submit before audit. It also hides components
 * whose data has no entry rows, and opens linked bills under the tnd app ID. isShowComponent
 * relies on isEmpty, which reads the component data from the current data entity.
 */
package kd.scm.tnd.common.comptpl;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TndQuoteBillCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context){
        initParam(context);
        BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature(); // 检查是否授权
        // Without a license, every operation is cancelled with the returned message before the
        // operation key is even read.
        if(!(Boolean)checkResult.get("hasLicense")) {
            evt.setCancel(true);
            evt.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();

        switch (opKey){
            case "save":
            case "submit":
                long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                String billNo = this.getModel().getDataEntity().getString("billno");
                // Matches another quote bill that has the same number but a different id. On a
                // match, a new number is generated before the parent handles the save or submit.
                QFilter qFilters = new QFilter("billno", "=", billNo).and("id", "!=", billId);
                //判断保存的单据编号是否存在
                if (QueryServiceHelper.exists("tnd_quotebill", qFilters.toArray())) {
                    //生成 报价单 单据编号
                    PdsCommonUtils.setBillNo("tnd_quotebill", this.getModel().getDataEntity());
                }

                super.beforeDoOperation(context);
                break;
            case "audit":
                //需要手动调用一下 提交操作
                OperationResult result = this.getView().invokeOperation("submit");
                // A failed submit cancels the audit. On success, the parent's beforeDoOperation is
                // not called for audit.
                if (!result.isSuccess()) {
                    evt.setCancel(true);
                    return;
                }
                break;
            default:
                super.beforeDoOperation(context);
                break;
        }

    }

    @Override
    public boolean isShowComponent(String compKey){
        if (this.isEmpty(compKey)) {
            return false;
        }
        return super.isShowComponent(compKey);
    }

    /**
     * Counts itementity rows for src_purlist_item and entryentity rows for any other key.
     * tnd_biddoc_query is never empty, and a missing data object counts as empty. For example, a
     * key whose data object has zero entryentity rows returns true, so the component is hidden.
     */
    protected boolean isEmpty(String compKey) {
        boolean isEmpty = false;
        DynamicObject obj = this.getModel().getDataEntity();

        DynamicObject compDataObj = TemplateUtil.getCompData(obj,compKey);
        String entry_entity = "entryentity";
        if ("src_purlist_item".equals(compKey)) {
            entry_entity = "itementity";
        }

        if("tnd_biddoc_query".equals(compKey))
        {
            return false;
        }

        if(null != compDataObj) {
            DynamicObjectCollection cols = compDataObj.getDynamicObjectCollection(entry_entity);
            if (cols.size() == 0) {
                isEmpty = true;
            }
        } else{
            isEmpty = true;
        }
        return isEmpty;
    }

    @Override
    public BillShowParameter getShowParam(String compKey, String targetPage){
        BillShowParameter bs = super.getShowParam(compKey,targetPage);
        //设置应用ID
        bs.setAppId("tnd");
        return bs;
    }
}
