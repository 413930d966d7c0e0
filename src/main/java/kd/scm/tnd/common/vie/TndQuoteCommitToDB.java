/*
 * Turns edited quotation rows into saved quote-detail records. commitData keeps only rows flagged
 * ischanged whose srcentryid is among the context's selected source entries. For each of these
 * rows, createQuoteEntry builds a src_vie_detailf7 object, then the row's current values are
 * written back into its "last" fields and its change flag is cleared. After the grid is refreshed,
 * all new objects are saved in one call. A non-empty save result marks the supplier's data as
 * committed, extends the quote time and, under technical scheme "1", reports success with the
 * saved row numbers. handleData does nothing and returns this for chaining.
 */
package kd.scm.tnd.common.vie;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.BizLog;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * TndQuoteCommitToDB 采购报价数据从表体提交到数据库
 * 
 */
@SdkPublic
public class TndQuoteCommitToDB implements ITndQuoteCommitToDB {

    private static final long serialVersionUID = 1L;

    @Override
    public ITndQuoteCommitToDB handleData(PdsVieContext context) {

        return this;
    }

    @Override
    public void commitData(PdsVieContext context) {
        // A missing or empty entry grid ends the commit, and nothing is saved.
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }
        List<DynamicObject> quoteObjs = new ArrayList<>(8);

        // 获取报价明细的全部字段
        List<String> properties = DynamicObjectUtil
                .getDynamicAllProperties(BusinessDataServiceHelper.newDynamicObject("src_vie_detailf7"));
        // 排除不用的字段
        Set<String> excFields = setExcFields();
        // 获取投标供应商对某个采购清单报过价的次数
        Map<String, Integer> hasBidCountMap = PdsVieHelper.getHasBidCountMapByPurlist(context);
        // index tracks the grid row position, so every branch of the loop must increment it before
        // moving on.
        int index = 0;
        IDataModel model = context.getView().getModel();
        StringBuilder indexSb = new StringBuilder();
        for (DynamicObject purlistObj : purlistObjs) {
            // Only rows marked changed are quoted, and setLastTurnsInfo clears the flag, so a row
            // is submitted once per edit.
            if (!(boolean) model.getValue("ischanged", index)) {
                index++;
                continue;
            }

            // 其他轮次中没有选中采购清单不要报价
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                index++;
                continue;
            }

            createQuoteEntry(context, quoteObjs, purlistObj, properties, excFields, hasBidCountMap);
            // 记录本轮报价作为上一轮信息
            setLastTurnsInfo((AbstractFormDataModel) model, purlistObj, index);
            // 扩展处理
            setLastTurnsInfoExt(context, (AbstractFormDataModel) model, purlistObj, index);

            // Row numbers are 1-based and comma-terminated: changed rows 0 and 2 give "1,3,",
            // which is trimmed to "1,3" below.
            indexSb.append((index + 1)).append(',');
            index++;
        }
        // The grid is refreshed before the save so that it shows the "last" values and the cleared
        // flags.
        context.getView().updateView("entryentity");// 更新表体
        Object[] result = SaveServiceHelper.save(quoteObjs.toArray(new DynamicObject[0]));
        if (result.length > 0) {
            PdsVieHelper.setSupplierCommitData(context, "1");
            // 报价后延长报价时间
            TndVieFacade.vieAddTime(context);
            // This drops the trailing comma. With no commas, lastIndexOf is -1 and the full string
            // is kept.
            String indexStr = indexSb.toString()
                    .substring(0, indexSb.toString().lastIndexOf(',') <= 0 ? indexSb.toString().length()
                            : indexSb.toString().lastIndexOf(','));
            // 仅技术方案为1时给出提示信息
            if ("1".equals(context.getVieTechScheme())) {
                // result.length is reported as the number of quotes saved, with the collected row
                // numbers.
                context.setCommitOK(true);
                context.setMessage(String.format(
                        ResManager.loadKDString("您的%1$s个报价数据提交成功，对应行号：%2$s。", "TndQuoteCommitToDB_4",
                                                "scm-tnd-common", new Object[0]),
                        result.length, indexStr));
            }

        } else {
            // 仅技术方案为1时给出提示信息
            if ("1".equals(context.getVieTechScheme())) {
                context.setCommitOK(false);
                context.setMessage(ResManager.loadKDString("你的报价数据未提交成功，请重新提交。", "TndQuoteCommitToDB_1",
                                                           "scm-tnd-common", new Object[0]));
            }
        }
    }

    /**
     * <p>创建并设置采购报价分录值
     * @param context 报价上下文 PdsVieContext
     * @param quoteObjs 本次创建的采购报价分录
     * @param purlistObj 采购清单分录
     * @param properties 字段列表
     * @param excFields 要排除的字段
     * @param hasBidCountMap 投标供应商对采购清单已报价的次数
     *
     */
    protected void createQuoteEntry(PdsVieContext context, List<DynamicObject> quoteObjs, DynamicObject purlistObj,
            List<String> properties, Set<String> excFields, Map<String, Integer> hasBidCountMap) {
        // Every field of the detail entity is copied from the same-named row field unless
        // excluded. A reference value is stored as its primary key, and a field that fails to copy
        // is logged and skipped without stopping the others.
        DynamicObject quoteObj = BusinessDataServiceHelper.newDynamicObject("src_vie_detailf7");
        // 赋值采购清单中相同字段的值
        for (String pro : properties) {
            if (!excFields.contains(pro)) {
                try {
                    if (purlistObj.get(pro) instanceof DynamicObject) {
                        quoteObj.set(pro, purlistObj.getDynamicObject(pro).getPkValue());
                    } else {
                        quoteObj.set(pro, purlistObj.get(pro));
                    }
                } catch (Exception e) {
                    BizLog.log(e.getMessage());
                }
            }
        }
        // 一些不一样的字段的处理
        quoteObj.set("project", context.getProjectId()); // 项目
        quoteObj.set("loccurr", SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("currency"))); // 对外货币=货币
        quoteObj.set("turns", context.getTurns()); // 投标轮次
        quoteObj.set("vieturns", context.getVieturns());// 报价轮次
        // 投标次数=投标供应商对某个采购清单的报价分录中有多少条
        String key = purlistObj.getString("supplier.id") + '_' + purlistObj.getString("purlist.id");
        int hasBidCount = (null == hasBidCountMap.get(key)) ? 0 : hasBidCountMap.get(key);
        quoteObj.set("bidcount", hasBidCount + 1);
        // 剩余投标次数=竞价单的"最大投标次数"-"已投标次数"-1
        int restBidCount = context.getVieBillObj().getInt("bidcount") - hasBidCount - 1;
        quoteObj.set("restofbidcount", (restBidCount > 0 ? restBidCount : 0));
        quoteObj.set("suppliertype", "bd_supplier");
        quoteObj.set("entrystatus", ProjectStatusEnums.QUOTED.getValue());
        quoteObjs.add(quoteObj);
    }

    /**
     * <p>排除不用赋值的字段
     * @return 返回不需要copy的字段名称列表
     *
     */
    protected Set<String> setExcFields() {
        // These fields are either set explicitly after the copy in createQuoteEntry (loccurr,
        // turns, vieturns, bidcount, suppliertype) or must not carry over from the row (billid,
        // entryid, ischanged).
        Set<String> excFields = new HashSet<>(8);
        excFields.add("billid"); // 采购清单单据id
        excFields.add("entryid");// 分录id
        excFields.add("suppliertype"); // 供应商类型
        excFields.add("loccurr"); // 对外货币
        excFields.add("turns");// 投标轮次
        excFields.add("vieturns");// 报价轮次
        excFields.add("bidcount"); // 投标次数
        excFields.add("ischanged");// 是否有改变
        return excFields;
    }

    /**
     * <p>将本轮报价记录为表体的上一轮报价信息
     * @param model Form数据模型 AbstractFormDataModel
     * @param purlistObj 采购清单的动态对象 DynamicObject
     * @param index 修改行索引
     *
     */
    protected void setLastTurnsInfo(AbstractFormDataModel model, DynamicObject purlistObj, int index) {
        // The writes are wrapped in beginInit/endInit so that the model treats them as
        // initialization rather than user edits.
        model.beginInit();
        model.setValue("ischanged", false, index);// 恢复默认值
        model.setValue("lastvieratio", purlistObj.getBigDecimal("vieratio"), index);
        model.setValue("lastviediffer", purlistObj.getBigDecimal("viediffer"), index);
        model.setValue("lastprice", purlistObj.getBigDecimal("price"), index);
        model.setValue("lasttaxprice", purlistObj.getBigDecimal("taxprice"), index);
        model.setValue("lasttaxitem", SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem")), index);
        model.setValue("lastcurrency", SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency")), index);
        // restofbidcount2 on the grid row is decremented by one per submitted quote, independently
        // of the restofbidcount stored on the detail record.
        model.setValue("restofbidcount2", purlistObj.getInt("restofbidcount2") - 1, index);// 剩余投标次数2减1
        model.setValue("lastispresent", purlistObj.getBoolean("ispresent"), index);// 上一轮报价是否赠送
        model.setValue("lastisdiscarded", purlistObj.getBoolean("isdiscarded"), index);// 上一轮是否放弃投标
        model.endInit();
    }

    /**
     * <p>赋值扩展字段的上一次值
     * @param context 上下文 PdsVieContext
     * @param model Form数据模型 AbstractFormDataModel
     * @param purlistObj 采购清单的动态对象 DynamicObject
     * @param index 修改行索引
     *
     */
    protected void setLastTurnsInfoExt(PdsVieContext context, AbstractFormDataModel model, DynamicObject purlistObj,
            int index) {
        // A null extension list does nothing. Each extension field p is copied to "last"+p only
        // when the row type declares that property.
        List<String> properties = context.getExtProperties();
        if (null == properties) {
            return;
        }
        for (String property : properties) {
            if (null != purlistObj.getDataEntityType().getProperties().get("last" + property)) {
                model.setValue("last" + property, purlistObj.get(property), index);
            }
        }
    }

}
