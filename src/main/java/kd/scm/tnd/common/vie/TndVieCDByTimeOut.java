/*
 * Runs when the quote stage's bid deadline passes: it reloads the dynamic data, resets the
 * remaining time and then refreshes the rankings.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 报价阶段竞价截止刷新：初始化动态信息，设置剩余时长并刷新排名。<br/>
 */
public class TndVieCDByTimeOut implements ITndVieCDByTimeOut {
	
	@Override
	public void process(PdsVieContext context) {
		TndVieFacade.initVieDynamic(context);
		PdsVieHelper.setRestOfTime(context);
		TndVieFacade.refreshRank(context);
	}
	
}
