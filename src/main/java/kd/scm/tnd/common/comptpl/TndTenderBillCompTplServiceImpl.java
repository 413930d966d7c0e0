/*
 * Handles the tender bill's operations and which components it shows. A license check gates every
 * operation, save and submit renumber a duplicate bill number, and audit first submits the bill
 * and hides that submit's message. isShowComponent hides an attachment component whose data has no
 * entry rows, and isPurListComp caches the parent's attachment key list. The class reports no
 * attachment components of its own, skips component operations for src_biddoc_src and opens linked
 * bills under the tnd app ID.
 */
package kd.scm.tnd.common.comptpl;

import java.util.HashSet;
import java.util.List;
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
public class TndTenderBillCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context){
        // 初始化变量
        initParam(context);

        BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature(); // 检查是否授权
        // Without a license, the operation is cancelled with the message from checkTndFeature and
        // nothing else runs.
        if(!(Boolean)checkResult.get("hasLicense")) {
            evt.setCancel(true);
            evt.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            // 保存、提交操作
            case "save":
            case "submit":
                long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                String billNo = this.getModel().getDataEntity().getString("billno");
                // Finds another tender bill with the same number and a different id. Only then is
                // a fresh number set, after which the parent handles the save or submit.
                QFilter qFilters = new QFilter("billno", "=", billNo).and("id", "!=", billId);
                //判断保存的单据编号是否存在
                if (QueryServiceHelper.exists("tnd_tenderbill", qFilters.toArray())) {
                    //生成 评标单 单据编号
                    PdsCommonUtils.setBillNo("tnd_tenderbill", this.getModel().getDataEntity());
                }
                super.beforeDoOperation(context);
                break;
            // 执行提交
            case "audit":
                //需要手动调用一下 提交操作
                OperationResult result = this.getView().invokeOperation("submit");
                // A failed submit cancels the audit. Otherwise the parent is skipped for audit.
                if (!result.isSuccess()) {
                    evt.setCancel(true);
                    return;
                }
                // 不显示提交操作的结果提示
                result.setShowMessage(false);
                break;
            // 其它操作
            default:
                super.beforeDoOperation(context);
                break;
        }
    }

    @Override
    public List<String> getAttachCompKeyList() {
        List<String> attachCompKeyList = super.getAttachCompKeyList();
        // Clears the list the parent returned and hands it back, so callers of this override see
        // no attachment components.
        attachCompKeyList.clear();
        return attachCompKeyList;
    }

    @Override
    public boolean isShowComponent(String compKey) {
        if (this.isEmpty(compKey)) {
            return false;
        }
        return super.isShowComponent(compKey);
    }

    /**
     * Judges only keys in the parent's attachment list, and returns false at once for any other
     * key. A null data object leaves the result false, so only an existing data object with zero
     * rows hides a component, for example src_purlist_item with an empty itementity.
     */
    public boolean isEmpty(String compKey) {
        boolean isEmpty = false;
        if (!isPurListComp(compKey)){
            return isEmpty;
        }
        DynamicObject obj = this.getModel().getDataEntity();
        String entry_entity = "entryentity";
        if ("src_purlist_item".equals(compKey)) {
            entry_entity = "itementity";
        }
        DynamicObject compDataObj = TemplateUtil.getCompData(obj,compKey);
        if(null != compDataObj) {
            DynamicObjectCollection cols = compDataObj.getDynamicObjectCollection(entry_entity);
            if (cols.size() == 0) {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    private List<String> purListCompList = null;

    private boolean isPurListComp(String compKey) {

        // The list is filled once per instance. Calling super bypasses this class's override,
        // which would return an empty list.
        if (null == purListCompList) {
            // 取父类的附件组件列表
            purListCompList = super.getAttachCompKeyList();
        }
        if (new HashSet<>(purListCompList).contains(compKey)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach){
        // Component operations for src_biddoc_src never run from this bill. Other entities follow
        // the parent.
        if("src_biddoc_src".equals(entityKey)){
            return false;
        }
        return super.isDoCompOperation(operateKey, entityKey, isAttach);
    }

    @Override
    public BillShowParameter getShowParam(String compKey, String targetPage){
        BillShowParameter bs = super.getShowParam(compKey,targetPage);
        //设置应用ID
        bs.setAppId("tnd");
        return bs;
    }
}
