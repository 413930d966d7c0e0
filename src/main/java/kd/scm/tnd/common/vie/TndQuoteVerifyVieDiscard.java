/*
 * Blocks a save when, with discard control switched on in the bid bill, a selected row is both
 * quoted and discarded, or was discarded earlier and has changed since. Each offending row adds
 * one numbered line to the message, and the context is marked as failed.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 保存弃标控制：已报价的，不允许再弃标； 已弃标的，不允许再报价
 */
public class TndQuoteVerifyVieDiscard implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext context) {
		boolean isDiscardControl = context.getVieBillObj().getBoolean("isdiscarded"); 
		if (! isDiscardControl) {
			return;
		}

		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if (purlistObjs == null || purlistObjs.size() == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// rowIndex counts every row, skipped ones included, so that the 1-based row number in the
		// message matches the grid. For example, the third row is reported as row 3 even if the
		// first two were not selected.
		int rowIndex = 0;
		for (DynamicObject purlistObj : purlistObjs) {
			if(!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				rowIndex++;
				continue;
			}
			// The first rule covers a row that carries a quote and is also marked discarded in
			// this round.
			if (purlistObj.getBoolean("isquote") && purlistObj.getBoolean("isdiscarded")) {
				sb.append(String.format(ResManager.loadKDString("第%1$s行 已报价，不允许再弃标的。", 
						"TndQuoteVerifyVieDiscard_0", "scm-tnd-common", new Object[0]),
						rowIndex+1));
				sb.append("\n");
			}
			
			// The second rule covers a row already discarded earlier (isdiscarded2) that has since
			// been changed. It can arise, for example, when data is imported.
			if (purlistObj.getBoolean("isdiscarded2") && purlistObj.getBoolean("ischanged")) {
				sb.append(String.format(ResManager.loadKDString("第%1$s行 已弃标的，不允许再报价（可能是数据引入导致）。", 
						"TndQuoteVerifyVieDiscard_1", "scm-tnd-common", new Object[0]),
						rowIndex+1));
				sb.append("\n");
			}
			rowIndex++;
		}
		if (sb.length() > 0) {
			context.setVerify(false);
			context.setMessage(sb.toString());
		}
	}
}
