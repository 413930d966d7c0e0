/*
 * Rejects a quote submission unless the bidding status equals the BIDDING value and time remains.
 * On rejection it marks the context as failed, sets a paused-or-ended message, then reinitialises
 * the dynamic data and remaining time.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 效验 竟标状态。
 * 
 *
 */
public class TndQuoteVerifyBidStatus implements ITndQuoteVerify {
    private static final long serialVersionUID = 1L;

    /**
     * 效验 竞标状态， 只有在竞标中 且 竞标时间未结束，才可以提交报价。
     * 
     */
    public void verifyData(PdsVieContext context) {
        boolean isVerifyOk = true;
        // 1. 竞标状态 是否为 竞标中
        if (!context.getBidStatus().equals(SrcVieStatusEnums.BIDDING.getValue())) {
            isVerifyOk = false;
        }
        // 2. 竞标时间是否结束
        else {
            // This is reached only while bidding. A remaining time of zero or less counts as
            // ended.
            long restOfTime = PdsVieHelper.getRestOfTime(context);
            if (restOfTime <= 0) {
                isVerifyOk = false;
            }
        }
        if (!isVerifyOk) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(ResManager.loadKDString("该项目已被采购方暂停/结束，不能再提交报价了。",
                    "TndQuoteVerifyBidStatus_0", "scm-tnd-common", new Object[0]));
            // Both calls run only on failure, after the message has been set.
            TndVieFacade.initVieDynamic(context);
            PdsVieHelper.setRestOfTime(context);
        }
    }
}
