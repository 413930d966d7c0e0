/*
 * Calls PdsVieHelper.setRestOfTime to set the remaining time for every status other than BIDDING;
 * during bidding nothing is done.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 
 * 剩余时间初始化
 *
 */
public class TndVieInitRemainTime implements ITndVieInitDynamic {

    @Override
    public void process(PdsVieContext context) {
        if (!context.getBidStatus().equals(SrcVieStatusEnums.BIDDING.getValue())) {
            PdsVieHelper.setRestOfTime(context);
        }
    }

}
