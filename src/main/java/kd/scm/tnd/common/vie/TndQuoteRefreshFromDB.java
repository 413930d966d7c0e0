/*
 * Copies quote rankings and best offers from the context back onto the quotation grid. getData and
 * handleData delegate loading and ranking to the rank implementation from TndVieFactory, so the
 * call order getData, handleData, refreshData fills the context's quoteRank map before refreshData
 * writes it out. Each grid row looks up its own supplier's ranks and its purchase list's optimal
 * quote in that map.
 */
package kd.scm.tnd.common.vie;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.sdk.annotation.SdkPublic;

/**
 * TndQuoteRefreshFromDB 刷新报价排名到报价单中
 */
@SdkPublic
public class TndQuoteRefreshFromDB implements ITndQuoteRefreshFromDB {

    @Override
    public ITndQuoteRefreshFromDB getData(PdsVieContext context) {
        TndVieFactory.getTndQuoteRankFromDB().getData(context);
        return this;
    }

    @Override
    public ITndQuoteRefreshFromDB handleData(PdsVieContext context) {
        TndVieFactory.getTndQuoteRankFromDB().rankData(context);
        return this;
    }

    @Override
    public void refreshData(PdsVieContext context) {
        this.refreshQuoteRank(context);
    }

    /**
     * <p>刷新排名、汇总金额及最优报价到表体上
     * <p>排名：rank
     * <p>prorank、proamount、protaxamount
     * <p>pkgrank、pkgamount、pkgtaxamount
     * @param context 报价上下文 PdsVieContext
     */
    protected void refreshQuoteRank(PdsVieContext context) {
        Map<String, Map<String, Object>> quoteRank = context.getQuoteRank();
        // With no ranking data the grid is left untouched.
        if (quoteRank == null || quoteRank.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        int rowIndex = 0;
        for (DynamicObject row : rows) {
            // The rank key is "purlistId|supplierId", so each row gets only its own supplier's
            // rank and its package and project totals.
            StringBuilder key = new StringBuilder();
            key.append(row.getString("purlist.id"));
            key.append('|');
            key.append(row.getString("supplier.id"));
            Map<String, Object> rankMap = quoteRank.get(key.toString());
            if (rankMap != null && rankMap.size() > 0) {
                model.setValue("rank", rankMap.get("rank"), rowIndex);
                model.setValue("pkgrank", rankMap.get("pkgrank"), rowIndex);
                model.setValue("pkgamount", rankMap.get("pkgamount"), rowIndex);
                model.setValue("pkgtaxamount", rankMap.get("pkgtaxamount"), rowIndex);
                model.setValue("prorank", rankMap.get("prorank"), rowIndex);
                model.setValue("proamount", rankMap.get("proamount"), rowIndex);
                model.setValue("protaxamount", rankMap.get("protaxamount"), rowIndex);
            }

            // The optimal-quote key is "purlistId|optimalquote". It is the same for every supplier
            // on a purchase list, so all of their rows show the same best prices, amounts and
            // supplier.
            Map<String, Object> optimalMap = quoteRank
                    .get(new StringBuilder().append(row.getString("purlist.id")).append('|').append("optimalquote").toString());
            if (null != optimalMap) {
                DynamicObject optimalQuote = (DynamicObject) optimalMap.get("optimalquote");// 最优报价
                model.setValue("optimalprice", optimalQuote.get("locprice"), rowIndex);
                model.setValue("optimaltaxprice", optimalQuote.get("loctaxprice"), rowIndex);
                model.setValue("optimalamount", optimalQuote.get("locamount"), rowIndex);
                model.setValue("optimaltaxamount", optimalQuote.get("loctaxamount"), rowIndex);
                model.setValue("optimalsupplier", optimalQuote.get("supplier"), rowIndex);
            }

            // rowIndex follows the collection order, which keeps setValue aligned with the row
            // being read.
            rowIndex++;
        }
    }
}
