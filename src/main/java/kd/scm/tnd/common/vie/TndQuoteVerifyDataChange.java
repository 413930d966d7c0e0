/*
 * Requires at least one selected quote row to have changed before submission. A row counts only
 * when its srcentryid is in the selected set. It counts as changed when the flow-config flag
 * isviesubmitunchange is on, when a tracked field differs from its "last" counterpart, or when an
 * extension property differs from its "last" copy. Changed rows get local-currency price and
 * amount values, a quote date and the ischanged flag written back through the model. If no
 * selected row changed, verification fails with a message.
 */
package kd.scm.tnd.common.vie;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsObjectValueUtils;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 效验 当前数据的 有效性。
 * 
 *
 */
public class TndQuoteVerifyDataChange implements ITndQuoteVerify {
    private static final long serialVersionUID = 1L;

    /**
     * 所有的报价数据必须至少变化了一条。同时对应的字段 时间变化、组件报价的布尔值更改为true
     * 
     */
    public void verifyData(PdsVieContext context) {
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        // A missing or empty entry collection returns without failing the check.
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
        // When this flow-configuration flag is true, every selected row is treated as changed, so
        // unchanged quotes can still be submitted.
        boolean isviesubmitunchange = ExtParameterUtils
                .convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                        "isviesubmitunchange", false, SrmCommonUtil.getPkValue(context.getVieBillObj())));
        boolean isDataChanged = Boolean.FALSE;
        // index is the row's position in entryentity. It must advance for every row, skipped ones
        // included, because setValue addresses rows by that position.
        int index = 0;
        // All setValue calls run between beginInit and endInit. The grid is refreshed once with
        // updateView after endInit.
        context.getView().getModel().beginInit();
        for (DynamicObject purlistObj : purlistObjs) {
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                index++;
                continue;
            }
            // 当数据发生变化时
            if (isviesubmitunchange || isDataChanged(purlistObj) || isDataChangedExt(context, purlistObj)) {
                context.getView().getModel().setValue("locprice",
                        SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision"), index);
                context.getView().getModel().setValue("loctaxprice",
                        SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision"), index);
                context.getView().getModel().setValue("locamount",
                        SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision"), index);
                context.getView().getModel().setValue("loctaxamount",
                        SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision"), index);
                context.getView().getModel().setValue("quotedate", TimeServiceHelper.now(), index);
                // Once set, this stays true, so one changed selected row is enough to pass.
                isDataChanged = Boolean.TRUE;
                context.getView().getModel().setValue("ischanged", Boolean.TRUE, index);
            }
            index += 1;
        }
        context.getView().getModel().endInit();
        context.getView().updateView("entryentity");
        if (!isDataChanged) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(ResManager.loadKDString("您没有选中报价数据，或选中的报价数据无变化，不需要提交。",
                    "TndQuoteVerifyDataChange_1", "scm-tnd-common", new Object[0]));
        }
    }

    /**
     * 判断 组件数据是否发生变化
     * 
     * @param purlistObj
     * @return
     */
    protected boolean isDataChanged(DynamicObject purlistObj) {
        // Compares current and "last" pairs in a fixed order and returns at the first difference.
        // BigDecimals use compareTo, so scale is ignored (10.0 and 10.00 are equal). Tax item and
        // currency compare by primary key, and the present and discarded flags compare by value.
        if (purlistObj.getBigDecimal("vieratio").compareTo(purlistObj.getBigDecimal("lastvieratio")) != 0) {
            return Boolean.TRUE;
        }
        if (purlistObj.getBigDecimal("viediffer").compareTo(purlistObj.getBigDecimal("lastviediffer")) != 0) {
            return Boolean.TRUE;
        }

        if (purlistObj.getBigDecimal("price").compareTo(purlistObj.getBigDecimal("lastprice")) != 0) {
            return Boolean.TRUE;
        }

        if (purlistObj.getBigDecimal("taxprice").compareTo(purlistObj.getBigDecimal("lasttaxprice")) != 0) {
            return Boolean.TRUE;
        }
        if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem")) != SrmCommonUtil
                .getPkValue(purlistObj.getDynamicObject("lasttaxitem"))) {
            return Boolean.TRUE;
        }

        if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency")) != SrmCommonUtil
                .getPkValue(purlistObj.getDynamicObject("lastcurrency"))) {
            return Boolean.TRUE;
        }
        if (purlistObj.getBoolean("ispresent") != purlistObj.getBoolean("lastispresent")) {
            return Boolean.TRUE;
        }
        if (purlistObj.getBoolean("isdiscarded") != purlistObj.getBoolean("lastisdiscarded")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    /**
     * 判断当前的 扩展属性 是否发生改变。
     * @param context
     * @param purlistObj
     * @return
     */
    protected boolean isDataChangedExt(PdsVieContext context, DynamicObject purlistObj) {
        List<String> properties = context.getExtProperties();
        // A null extension-property list means no extension change.
        if (null == properties) {
            return false;
        }
        for (String property : properties) {
            // A property is skipped unless the row's entity type has both the field and its
            // "last"-prefixed counterpart, e.g. property x needs both x and lastx.
            if (null == purlistObj.getDataEntityType().getProperties().get(property)
                    || null == purlistObj.getDataEntityType().getProperties().get("last" + property)) {
                continue;
            }
            String proType = context.getProTypeMap().get(property);
            // A property whose type in getProTypeMap is blank is never compared. Otherwise the
            // first pair that isEqualObject reports as unequal returns true.
            if (!StringUtils.isBlank(proType) && !PdsObjectValueUtils.isEqualObject(purlistObj.get(property),
                    purlistObj.get("last" + property), proType)) {
                return true;
            }
        }
        return false;
    }
}
