/*
 * Runs on the countdown refresh. It reloads the dynamic bid data, resets the remaining time,
 * reapplies the bid rules, refreshes rankings only while bidding, and then pushes the context's
 * refresh count to the view.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 倒计时刷新 基本逻辑：<br/>
 * 1：初始化动态信息，设置剩余时长，重新初始化竞价规则。<br/>
 * 2：竞价中时刷新排名，并设置自动刷新次数。<br/>
 */
public class TndVieCDByRefresh implements ITndVieCDByRefresh {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(PdsVieContext context) {
		TndVieFacade.initVieDynamic(context);
		PdsVieHelper.setRestOfTime(context);
		new TndVieInitVieRule().process(context);
		if (SrcVieStatusEnums.BIDDING.getValue().equals(context.getBidStatus())) {
			TndVieFacade.refreshRank(context);
		}
		// This runs whatever the bid status is, so the auto-refresh count is applied even outside
		// bidding.
		PdsVieHelper.setAutoRefreshTimes(context.getView(), context.getTndRefreshTimes());
	}
}
