/*
 * Rejects a submission in which a quoted value is not a whole multiple of the bill's
 * price-adjustment step. The check runs only when the bill sets ismultiple and has a non-zero
 * step. It reads the value field chosen from the bid pattern, tax type and decision type. Rows
 * outside the selected source entries, and rows that are discarded or marked as gifts, are
 * skipped. Every offending row is listed with its 1-based number, and the context is marked as
 * failing verification with an explanatory message.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.PdsCalculateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * TndQuoteReducePercent 供应商调价报价检验是否为调价幅度的整数倍
 */
public class TndQuoteReducePercent implements ITndQuoteVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void verifyData(PdsVieContext context) {
        BigDecimal reducepct = context.getVieBillObj().getBigDecimal("reducepct");
        boolean ismultiple = context.getVieBillObj().getBoolean("ismultiple");
        // A zero step is treated as no constraint, which also keeps the multiple test from using a
        // zero divisor.
        if (!ismultiple || reducepct.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        String viepattern = context.getVieBillObj().getString("viepattern");
        String taxType = context.getVieBillObj().getString("taxtype");
        String decisionType = context.getVieBillObj().getString("decisiontype");
        // The same helper chooses the compared field, so price or amount depends on the bill's
        // settings, not on the row.
        String valueField = PdsVieHelper.getVieValueField(viepattern, taxType, decisionType);
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int rowIndex = 0;
        for (DynamicObject purlistObj : purlistObjs) {
            // 其他轮次中没有选中采购清单不要报价
            if (!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                rowIndex++;
                continue;
            }

            // Discarded rows and gift rows carry no real price, so they are exempt from the check.
            if (purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {
                rowIndex++;
                continue;
            }
            BigDecimal value = purlistObj.getBigDecimal(valueField);
            // Example: with a step of 5, a value of 12 on the third row adds "第3行(12.00)". Later
            // offenders are joined with "、".
            if (!PdsCalculateUtils.isMultiple(value, reducepct)) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(String.format(
                        ResManager.loadKDString("第%1$s行(%2$s)", "TndQuoteReducePercent_0", "scm-tnd-common", new Object[0]),
                        (rowIndex + 1), value.setScale(2, RoundingMode.HALF_UP)));
            }
            // rowIndex increases on every path, so the reported numbers stay aligned with grid
            // rows.
            rowIndex++;
        }
        if (sb.length() > 0) {
            context.setVerify(false);
            String message = String
                    .format(ResManager.loadKDString("以下分录未按调价幅度(%1$s)的整数倍进行报价，请修改：",
                                                    "TndQuoteReducePercent_2", "scm-tnd-common", new Object[0]),
                            reducepct.setScale(2, RoundingMode.HALF_UP));
            // The header naming the step is set first, then the list of offending rows.
            context.setMessage(message);
            context.setMessage(sb.toString());
        }
    }
}
