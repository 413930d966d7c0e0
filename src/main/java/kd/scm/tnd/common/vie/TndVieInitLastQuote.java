/*
 * Prefills the supplier's quote entry rows with its previous quote. process first lets
 * PdsVieHelper set the bid count. It then matches each entryentity row to the supplier's quotes by
 * purchase-list id and writes the first matching quote into both the last-round fields and the
 * editable current fields, plus any mapped extension properties. It works on rows already loaded
 * into entryentity and does nothing when there are none or when the supplier has no quotes.
 */
package kd.scm.tnd.common.vie;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 
 * TND上轮报价等数据初始化
 * 
 *
 */
public class TndVieInitLastQuote implements ITndVieInitStatic {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        PdsVieHelper.setBidCount(context);
        setLastQuote(context);
    }

    /**
     * 供应商的上轮报价信息
     */
    protected void setLastQuote(PdsVieContext context) {
        DynamicObjectCollection rows = context.getView().getModel()
                .getEntryEntity("entryentity");
        if (rows == null || rows.size() == 0) {
            return;
        }
        Map<String, List<DynamicObject>> quoteMap = PdsVieHelper.getSupplierQuoteMap(context);
        if (quoteMap == null || quoteMap.size() == 0) {
            return;
        }
        List<String> properties = context.getExtProperties ();
        Set<String> excludedFields = new HashSet<>();
        boolean isAllowEdit = context.getVieBillObj().getBoolean("isallowedit");
        // The index is tracked by hand because the for-each loop gives no position; it must also
        // advance for unmatched rows, so that row N keeps writing to entry index N.
        int index = 0;
        // All setValue calls run between beginInit and endInit, and the grid is refreshed once
        // with updateView afterwards.
        context.getView().getModel().beginInit();
        for ( DynamicObject row : rows ) {
            String key = row.getString("purlist.id");
            // Rows whose purchase-list id has no quotes are left as they were loaded, and only the
            // first quote in each list is used.
            List<DynamicObject> quoteObjs = quoteMap.get(key);
            if (quoteObjs != null) {
                setEntryValue((AbstractFormDataModel) context.getView().getModel(), quoteObjs.get(0), index, isAllowEdit);// lastquote
                // excludedFields stays empty, so every mapped property from the context is copied.
                if (null != properties && properties.size() > 0) {
                    PdsCommonUtils.copyDynamicObjectValue(quoteObjs.get(0), properties, excludedFields,
                            context.getView().getModel(), index);
                }

                // Cost detail is restored only when that quote belongs to the current turn; a
                // quote from an earlier turn leaves costdetail as it is.
                if (context.getTurns().equals(quoteObjs.get(0).getString("turns"))) {
                    context.getView().getModel().setValue("costdetail", quoteObjs.get(0).getString("costdetail"), index);
                }
            }
            index++;
        }
        context.getView().getModel().endInit();
        context.getView().updateView("entryentity");
    }

    /**
     * 设置本轮报价字段与上轮相同
     * 
     * @param model
     * @param quoteObj
     * @param index
     * @param isAllowEdit
     */
    protected void setEntryValue(AbstractFormDataModel model, DynamicObject quoteObj, int index,
                                 boolean isAllowEdit) {
        // Each price field is written twice, once into the last* column as the reference and once
        // into the current column, so the new round starts equal to the previous quote.
        model.setValue("lastvieratio", quoteObj.get("vieratio"), index);
        model.setValue("vieratio", quoteObj.get("vieratio"), index);
        model.setValue("lastviediffer", quoteObj.get("viediffer"), index);
        model.setValue("viediffer", quoteObj.get("viediffer"), index);
        model.setValue("lastcurrency", quoteObj.get("currency"), index);
        model.setValue("currency", quoteObj.get("currency"), index);
        model.setValue("lastprice", quoteObj.get("price"), index);
        model.setValue("price", quoteObj.get("price"), index);
        model.setValue("lasttaxprice", quoteObj.get("taxprice"), index);
        model.setValue("taxprice", quoteObj.get("taxprice"), index);
        model.setValue("lasttaxitem", quoteObj.get("taxitem"), index);
        model.setValue("taxitem", quoteObj.get("taxitem"), index);
        // Tax rate, amounts, local-currency values, exchange-rate data, quotation and quote date
        // have no last* counterpart and fill only the current columns.
        model.setValue("taxrate", quoteObj.get("taxrate"), index);
        model.setValue("amount", quoteObj.get("amount"), index);
        model.setValue("taxamount", quoteObj.get("taxamount"), index);
        model.setValue("locprice", quoteObj.get("locprice"), index);
        model.setValue("loctaxprice", quoteObj.get("loctaxprice"), index);
        model.setValue("locamount", quoteObj.get("locamount"), index);
        model.setValue("loctaxamount", quoteObj.get("loctaxamount"), index);
        model.setValue("loccurr", quoteObj.get("loccurr"), index);
        // The quote's exratetable value goes into the exratetable_id field.
        model.setValue("exratetable_id", quoteObj.get("exratetable"), index);
        model.setValue("exratedate", quoteObj.get("exratedate"), index);
        model.setValue("exrate", quoteObj.get("exrate"), index);
        model.setValue("quotation", quoteObj.get("quotation"), index);
        model.setValue("quotedate", quoteObj.get("quotedate"), index);
        // Reduce type and price increase are carried over only when the bid bill allows editing.
        if (isAllowEdit) {
            model.setValue("reducetype", quoteObj.get("reducetype"), index);
            model.setValue("increaseprice", quoteObj.get("increaseprice"), index);
        }
        // 是否赠送项
        model.setValue("ispresent", quoteObj.getBoolean("ispresent"), index);
        model.setValue("lastispresent", quoteObj.getBoolean("ispresent"), index);
        // 是否放弃
        model.setValue("isdiscarded", quoteObj.getBoolean("isdiscarded"), index);
        model.setValue("lastisdiscarded", quoteObj.getBoolean("isdiscarded"), index);

    }
}
