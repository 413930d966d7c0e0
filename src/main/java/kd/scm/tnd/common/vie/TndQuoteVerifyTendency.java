/*
 * Checks each selected quote row's current price against its previous-round price, when the bid
 * bill sets a price tendency. A blank tendency or "3" skips the check, and so does an empty entry.
 * Tax type "2" compares the untaxed price fields; any other value compares the tax-inclusive ones.
 * PdsVieHelper.verifyTendency builds up the failure text. If any text results, the context is
 * marked as failed. Tendency "1" then gets the "must be lower or equal" message, and any other
 * tendency gets "must be higher or equal".
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 取价类型：含税/未税 <br/>
 * 本轮报价与前轮报价比较，含税/未税分开评判。<br/>
 * 		:本轮报价根据趋势进行判断。<br/>
 *
 */
public class TndQuoteVerifyTendency implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void verifyData(PdsVieContext context) {
		String tendency = context.getVieBillObj().getString("tendency"); // 趋势
		if (null == tendency || "".equals(tendency) || "3".equals(tendency)) {
			// 无须校验
			return;
		}
		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if (purlistObjs == null || purlistObjs.size() == 0) {
			return;
		}
		String taxtype = context.getVieBillObj().getString("taxtype");
		StringBuilder sb = new StringBuilder();
		for (DynamicObject purlistObj : purlistObjs) {
			// Only rows whose srcentryid was chosen for this save or submit are checked, so the
			// selected ids must be filled in on the context before this runs.
			if(!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				continue;
			}
			if (purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {
				continue;
			}
			
			int priceprecision = purlistObj.getInt("currency.priceprecision");
			BigDecimal price;
			BigDecimal hisPrice;
			if ("2".equals(taxtype)) {  // 未含税
				price = purlistObj.getBigDecimal("price");
				hisPrice = purlistObj.getBigDecimal("lastprice");
			}
			else {
				price = purlistObj.getBigDecimal("taxprice");
				hisPrice = purlistObj.getBigDecimal("lasttaxprice");
			}
			// A zero previous price means there is no earlier quote to compare against, so the row
			// is skipped rather than flagged.
			if (hisPrice.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}

			// The helper may return a new builder rather than the same one, so the result is
			// assigned back to sb before the next row.
			sb = PdsVieHelper.verifyTendency(sb, taxtype, tendency, purlistObj, hisPrice, price, priceprecision);
		}

		if (sb.length() > 0) {
			context.setVerify(Boolean.FALSE);
			if ("1".equals(tendency)) {
				context.setMessage(String.format(
						ResManager.loadKDString("本轮报价应低于或等于前一轮报价：%1$s", "TndQuoteVerifyTendency_2",
								"scm-tnd-common", new Object[0]),
						sb.toString()));
			} else {
				context.setMessage(String.format(
						ResManager.loadKDString("本轮报价应高于或等于前一轮报价：%1$s", "TndQuoteVerifyTendency_3",
								"scm-tnd-common", new Object[0]),
						sb.toString()));
			}
		}
	}
}
