/*
 * Runs on the countdown refresh for a supplier. When a bid message id exists for the supplier, it
 * resets the remaining time, and if the supplier is to be notified it opens the message page
 * modally with that id.
 */
package kd.scm.tnd.common.vie;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 消息提示：供应商有竞价消息时，设置剩余时长，需通知供应商则弹出消息。
 */
public class TndVieCDByRefreshMessage implements ITndVieCDByRefresh {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		showVieMessage(context);
	}

	public void showVieMessage(PdsVieContext context) {
		Object bizLogId = PdsVieHelper.getSupplierVieMessage(context, context.getSupplierId());
		// A null id and the string "0" both mean there is no pending message. Any other value is
		// passed to the message page as billid.
		if (null != bizLogId && !"0".equals(bizLogId)) {
			PdsVieHelper.setRestOfTime(context);
			// 弹窗提示。
			if (context.isNotifySupplier()) {
				Map<String, Object> paramMap = new HashMap<>(2);
				paramMap.put("billid", bizLogId);
				OpenFormUtils.openDynamicPage(context.getView(), "tnd_viemessage", ShowType.Modal, paramMap, null);
			}
		}
	}
}
