/*
 * Checks selected quote rows against price limits when the bill's tendency is set and is not "3".
 * The first pass runs getExchangeRate over the selected rows, collecting text into one buffer with
 * a shared map. Any text fails verification and stops. The second pass covers selected rows that
 * are neither discarded nor present. It writes local-currency values, picks a local value and a
 * limit by taxtype and decisiontype, and passes them to PdsVieHelper.verifyLimitPrice, which
 * accumulates failure text. Non-empty text fails with a message chosen by tendency.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndQuoteVerifyLimitPrice implements ITndQuoteVerify {
    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {
        String tendency = context.getVieBillObj().getString("tendency");
        // A null, empty or "3" tendency skips every check here.
        if (null == tendency || "".equals(tendency) || "3".equals(tendency)) {
            return;
        }
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }
        StringBuilder currMsgSb = new StringBuilder();// 返回错误信息
        // The same map is passed to getExchangeRate for every selected row within one call.
        Map<String, Object> cacheMap = new HashMap<>(8);
        for (DynamicObject purlistObj : purlistObjs) {
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                continue;
            }
            // 效验 币别间汇率。只有在 币别间汇率已维护 才可以 提交报价
            SrcExchangeRateUtils.getExchangeRate(purlistObj, currMsgSb, cacheMap);
        }
        if (currMsgSb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(String.format(
                    ResManager.loadKDString("请请联系采购方维护汇率：%1$s。", "TndQuoteVerifyLimitPrice_5", "scm-tnd-common", new Object[0]),
                    currMsgSb.toString()));
            // Returning here means no local values are written and no limit comparison runs
            // whenever exchange-rate text was produced.
            return;
        }

        // 依据是否含税进行比较
        String taxtype = context.getVieBillObj().getString("taxtype");
        String decisiontype = context.getVieBillObj().getString("decisiontype");
        StringBuilder sb = new StringBuilder();
        // rowIndex must advance on every path, skips included, because setValue targets rows by
        // position.
        int rowIndex = 0;
        BigDecimal maxprice, locprice;
        for (DynamicObject purlistObj : purlistObjs) {
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                rowIndex++;
                continue;
            }
            if (purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {
                rowIndex++;
                continue;
            }
            // 本位币金额计算
            context.getView().getModel().setValue("locprice",
                    SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision"), rowIndex);
            context.getView().getModel().setValue("loctaxprice",
                    SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision"), rowIndex);
            context.getView().getModel().setValue("locamount",
                    SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision"), rowIndex);
            context.getView().getModel().setValue("loctaxamount",
                    SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision"), rowIndex);
            // When taxtype is "2", decisiontype "2" compares the local amount with maxamount, and
            // anything else compares the local price with maxprice. For any other taxtype,
            // decisiontype "2" compares the local taxamount with maxtaxamount, and anything else
            // compares the taxprice with maxtaxprice. A null decisiontype falls to the unit-price
            // branch.
            if ("2".equals(taxtype)) {
                // 决策方式
                if ("2".equals(decisiontype)) {
                    // 按金额
                    locprice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision");
                    maxprice = purlistObj.getBigDecimal("maxamount");
                } else {
                    // 按单价
                    locprice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision");
                    maxprice = purlistObj.getBigDecimal("maxprice");
                }
            } else {
                // 决策方式
                if ("2".equals(decisiontype)) {
                    // 按金额
                    locprice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision");
                    maxprice = purlistObj.getBigDecimal("maxtaxamount");
                } else {
                    // 按单价
                    locprice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision");
                    maxprice = purlistObj.getBigDecimal("maxtaxprice");
                }
            }
            DynamicObject locCurr = purlistObj.getDynamicObject("loccurr");
            // Precision falls back to 4 when the row has no local currency.
            int precision = null == locCurr ? 4 : locCurr.getInt("priceprecision");
            // sb is replaced by whatever verifyLimitPrice returns, so accumulated text carries
            // across rows.
            sb = PdsVieHelper.verifyLimitPrice(sb, taxtype, tendency, purlistObj, locprice, maxprice, precision);
            rowIndex++;
        }
        if (sb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            // Tendency "1" gets the maximum-price message and "2" gets the minimum-price message.
            if ("1".equals(tendency)) {
                context.setMessage(
                        String.format(ResManager.loadKDString("当前报价趋势为只允许降价，报价不能高于最高限价：%1$s",
                                "TndQuoteVerifyLimitPrice_6", "scm-tnd-common", new Object[0]), sb.toString()));
            }
            if ("2".equals(tendency)) {
                context.setMessage(
                        String.format(ResManager.loadKDString("当前报价趋势为只允许加价，报价不能低于最低限价：%1$s",
                                "TndQuoteVerifyLimitPrice_7", "scm-tnd-common", new Object[0]), sb.toString()));
            }
        }
    }
}
