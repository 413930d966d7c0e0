/*
 * Runs on the countdown refresh for the bid hall. While bidding, it reloads the current round if
 * the entry is empty or the view's round differs from the context's round. It then reapplies the
 * bid rules and resets the remaining time.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 竞价大厅刷新 <br/>
 * :竞价中时，无报价行或本轮与界面轮次不一致，重新加载当前轮内容 <br/>
 */
public class TndVieCDByRefreshVieHall implements ITndVieCDByRefresh {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		if (SrcVieStatusEnums.BIDDING.getValue().equals(context.getBidStatus())) {
			refreshVieHall(context);
		}
		// 刷新倒计时的时候，重新初始化竞价规则
		new TndVieInitVieRule().process(context);
		PdsVieHelper.setRestOfTime(context);
	}
	
	public void refreshVieHall(PdsVieContext context) {
		int rowCount = context.getView().getModel().getEntryRowCount("entryentity");
		// 行数为0或轮次不一致，重新初始化
		if(rowCount == 0 || !context.getVieturns().equals(context.getView().getModel().getDataEntity().getString("vieturns"))) { 
			// 重新收集竞价轮次。
			PdsVieContext newContext = TndVieFactory.createVieContext(context.getView());
			TndVieFacade.initVieStatic(newContext);
			TndVieFacade.initVieDynamic(newContext);
			TndVieFacade.refreshRank(newContext);
			// The entry grid is redrawn only after static data, dynamic data and ranks have all
			// been rebuilt.
			context.getView().updateView("entryentity");
			// 动态刷新供应商在线状态、上次在线时间。
			PdsVieHelper.setSupplierOnlineStatus(newContext, SrcDateUtils.getCurrentDateTime(), true);
		}
	}
	
}
