/*
 * Shows the current bidding status on the form and switches the quoting and closing buttons
 * according to it.
 */
package kd.scm.tnd.common.vie;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 
 * TND 招标阶段状态
 *
 */
public class TndVieInitBidStatus implements ITndVieInitDynamic {

	@Override
	public void process(PdsVieContext context) {

		String bidStatus = context.getBidStatus();
		SrcVieStatusEnums vieStatusEnums = SrcVieStatusEnums.getEnums(bidStatus);
		Label bidStatusLabel = context.getView().getControl("bidstatus");
		// The label shows the status name from SrcVieStatusEnums, while the raw status value is
		// stored in the bidstatusval model field.
		bidStatusLabel.setText(MessageFormat.format(ResManager.loadKDString("当前状态：{0}", "TndVieInitBidStatus_0", "scm-tnd-common"), vieStatusEnums.getName())); // 获取状态
		context.getView().getModel().setValue("bidstatusval", bidStatus);

		// Only the BIDDING status shows submit, import and export, batch add and subtract, and the
		// last-quote date; every other status hides them.
		if (vieStatusEnums.equals(SrcVieStatusEnums.BIDDING)) {
			// 进行中，可报价
			context.getView().setVisible(Boolean.TRUE, "submit", "import", "export", "batchadd", "batchsub",
					"lastquotedate", "importdata");
		} else {
			// 非进行中不可报价
			context.getView().setVisible(Boolean.FALSE, "submit", "import", "export", "batchadd", "batchsub",
					"lastquotedate", "importdata");
		}
		// Close is shown only while the status is evaluating or paused.
		if (vieStatusEnums.equals(SrcVieStatusEnums.EVALUATING) || vieStatusEnums.equals(SrcVieStatusEnums.PAUSED)) {
			// 评估中或暂停时显示关闭
			context.getView().setVisible(Boolean.TRUE, "close");
		} else {
			context.getView().setVisible(Boolean.FALSE, "close");
		}
	}
}
