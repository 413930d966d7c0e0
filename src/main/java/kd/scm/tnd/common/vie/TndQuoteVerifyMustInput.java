/*
 * Checks that each selected, participating quote row has a nonzero decisive value plus a tax item
 * and a currency. Decisiontype "2" checks the amount field, and any other decisiontype checks the
 * unit price. The untaxed field is used when taxtype is "2", otherwise the taxed one. Each failure
 * appends the row's materialnane and a message into one buffer. A non-empty buffer fails
 * verification with the combined text.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 效验 指标是否 填写完整。
 *
 */
public class TndQuoteVerifyMustInput implements ITndQuoteVerify {

    @Override
    public void verifyData(PdsVieContext context) {
        DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // taxType is read from the view model's data entity, whereas decisionType comes from the
        // vie bill object.
        String taxType = context.getView().getModel().getDataEntity().getString("taxtype");
        String decisionType = context.getVieBillObj().getString("decisiontype");
        for (DynamicObject purlistObj : purlistObjs) {
            // 以下情况不需要 校验。
            // 1、不参与报价
            // 2、参与报价，但 无报价
            // 3、报价时，未 开启 本轮报价
            if (purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")
                    || !context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
                continue;
            }
            // Objects.equals lets a null decisionType fall through to the unit-price branch.
            if (Objects.equals(decisionType, "2")) {
                if ("2".equals(taxType)) {
                    // compareTo treats 0, 0.0 and 0.00 alike as zero.
                    if (purlistObj.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 0) {
                        sb.append(purlistObj.getString("materialnane")).append(
                                ResManager.loadKDString("未税金额必须不为0。", "TndQuoteVerifyMustInput_10", "scm-tnd-common", new Object[0]));
                    }
                } else {
                    if (purlistObj.getBigDecimal("taxamount").compareTo(BigDecimal.ZERO) == 0) {
                        sb.append(purlistObj.getString("materialnane")).append(ResManager
                                .loadKDString("含税金额必须不为0。", "TndQuoteVerifyMustInput_11", "scm-tnd-common", new Object[0]));
                    }
                }
            } else {
                if ("2".equals(taxType)) {
                    if (purlistObj.getBigDecimal("price").compareTo(BigDecimal.ZERO) == 0) {
                        sb.append(purlistObj.getString("materialnane")).append(
                                ResManager.loadKDString("未税单价必须不为0。", "TndQuoteVerifyMustInput_12", "scm-tnd-common", new Object[0]));
                    }
                } else {
                    if (purlistObj.getBigDecimal("taxprice").compareTo(BigDecimal.ZERO) == 0) {
                        sb.append(purlistObj.getString("materialnane")).append(ResManager
                                .loadKDString("含税单价必须不为0。", "TndQuoteVerifyMustInput_13", "scm-tnd-common", new Object[0]));
                    }
                }
            }
            // A primary key of 0 counts as empty. These two checks run whatever the value check
            // found, so one row can add up to three messages.
            if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("taxitem")) == 0) {
                sb.append(purlistObj.getString("materialnane"))
                        .append(ResManager.loadKDString("税率不能为空。", "TndQuoteVerifyMustInput_8", "scm-tnd-common", new Object[0]));
            }
            if (SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency")) == 0) {
                sb.append(purlistObj.getString("materialnane"))
                        .append(ResManager.loadKDString("报价币别不能为空。", "TndQuoteVerifyMustInput_9", "scm-tnd-common", new Object[0]));
            }
        }
        if (sb.length() > 0) {
            context.setVerify(Boolean.FALSE);
            // The row messages are joined with no added separator, so the text is exactly what
            // each message carries.
            context.setMessage(sb.toString());
        }
    }
}
