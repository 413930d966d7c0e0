/*
 * Checks selected quote rows against the best quote already recorded for each purchase-list line
 * in the project, when tendency is set and is not "3". getOptimalMap queries src_vie_detailf7 for
 * the entry rows' purlist ids, sorted so that the first row per purlist is the optimum. verifyData
 * compares each eligible row's value field with that optimum through PdsVieHelper.verifyTendency,
 * which accumulates text. Non-empty text fails verification with a lower or higher message chosen
 * by tendency.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 效验最优报价
 *
 */
public class TndQuoteVerifyOptimal implements ITndQuoteVerify {
    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {

        String tendency = context.getVieBillObj().getString("tendency");
        if (null == tendency || "".equals(tendency) || "3".equals(tendency)) {
            /** 无趋势要求不校验 */
            return;
        }
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }
        String taxType = context.getVieBillObj().getString("taxtype");
        /** 报价值字段 */
        String valueField = PdsVieHelper.getVieValueField(context);

        /** 获取最优报价 MAP */
        Map<Long, DynamicObject> optimalMap = getOptimalMap(context);

        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (DynamicObject purlistObj : purlistObjs) {
            // index is incremented before the skip check, so it is the 1-based row number passed
            // to verifyTendency as the row label.
            index++;
            // 以下情况不需要 校验。
            // 1、不参与报价
            // 2、参与报价，但 无报价
            // 3、报价时，未 开启 本轮报价
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))
                    || purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {

                continue;
            }

            /** 当前报价明细的报价值 */
            BigDecimal price = purlistObj.getBigDecimal(valueField);
            /** 当前报价明细对应的 最优报价值 */
            DynamicObject optimalObj = optimalMap.get(purlistObj.getLong("purlist.id"));
            // A missing optimum becomes zero, and zero is skipped below. So a line with no prior
            // quote, or whose best value is exactly zero, is not checked.
            BigDecimal optimalPrice = null == optimalObj ? BigDecimal.ZERO : optimalObj.getBigDecimal(valueField);

            if (optimalPrice.compareTo(BigDecimal.ZERO) == 0) {
                /** 不存在最优报价时，是不需要验证的 */
                continue;
            }

            // Precision comes from the row's quote currency.
            int pricePrecision = purlistObj.getInt("currency.priceprecision");
            // 效验趋势是否满足要求。
            sb = PdsVieHelper.verifyTendency(sb, taxType, tendency, purlistObj, optimalPrice, price, pricePrecision,
                    String.valueOf(index), false);
        }
        if (sb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            // Tendency "1" gets the must-be-lower message. Any other value reaching here gets the
            // must-be-higher message.
            if ("1".equals(tendency)) {
                context.setMessage(String.format(
                        ResManager.loadKDString("本轮报价需要低于最优报价：%1$s", "TndQuoteVerifyOptimal_2", "scm-tnd-common", new Object[0]),
                        sb.toString()));
            } else {
                context.setMessage(String.format(
                        ResManager.loadKDString("本轮报价需要高于最优报价：%1$s", "TndQuoteVerifyOptimal_3", "scm-tnd-common", new Object[0]),
                        sb.toString()));
            }
        }
    }

    /**
     * 查询当前项目中对应的 最优报价。
     * 
     * @param context
     * @return
     */
    public Map<Long, DynamicObject> getOptimalMap(PdsVieContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        // The purlist filter covers every entry row, not only the selected ones.
        Set<Long> purlistSet = purlistObjs.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
        qfilter.and("purlist", "in", purlistSet);
        // When getVie_purlist is "1", only quotes from the current round count toward the optimum.
        if ("1".equals(context.getVie_purlist())) {
            qfilter.and("vieturns", "=", context.getVieturns());
        }
        String valueField = PdsVieHelper.getVieValueField(context);

        StringBuilder orderBy = new StringBuilder("purlist.id");
        orderBy.append(",").append(valueField);

        // Ascending order by default makes the first row per purlist the lowest value, and vietype
        // "B" makes it the highest. For values 90, 100 and 120, the optimum is 90 by default and
        // 120 with "B".
        String desc = "B".equals(context.getVieBillObj().getString("vietype")) ? " desc" : "";
        orderBy.append(desc);

        DynamicObjectCollection quoteRows = QueryServiceHelper.query("src_vie_detailf7", "purlist.id," + valueField,
                qfilter.toArray(), orderBy.toString());

        // 按排序取每个采购清单的第一条作为最优报价
        return quoteRows.stream().collect(Collectors.groupingBy(e -> e.getLong("purlist.id"),
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

}
