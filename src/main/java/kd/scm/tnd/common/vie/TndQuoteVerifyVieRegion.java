/*
 * Checks each selected, active quote row against its lower and upper bounds (viefrom and vieto)
 * when the bid bill turns region control on with "1". The field being checked and its display
 * label both depend on the bill's viepattern, which defaults to "1" when blank. Pattern "1" uses
 * the untaxed or taxed unit price according to taxtype. Pattern "2" uses the ratio field, and
 * pattern "3" uses the difference field. A bound of zero or less is not enforced. Each breach adds
 * a numbered message line, and the context is then marked as failed.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 报价控制区间：
 *   :未税单价、含税单价、上浮比率、下调比率、上浮价差、下调价差
 *   :报价需在区间下限与区间上限之间。
 */
public class TndQuoteVerifyVieRegion implements ITndQuoteVerify {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void verifyData(PdsVieContext context) {
		String isRegionControl = context.getVieBillObj().getString("isregioncontrol"); //报价区间控制 1是
		if (! "1".equals(isRegionControl)) {
			// 无须控制区间。
			return;
		}
		
		DynamicObjectCollection purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
		if (purlistObjs == null || purlistObjs.size() == 0) {
			return;
		}
		
		//验证值字段、字段名
		String valueField = getValueField(context);
		// Both lookups read the same bill fields, so the label always describes the field that is
		// being compared.
		String valueFieldName = getValueFieldName(context);
		StringBuilder sb = new StringBuilder();
		int rowIndex = 0;
		for (DynamicObject purlistObj : purlistObjs) {
			if(!context.getSelectSrcentryIds().contains(purlistObj.getLong("srcentryid"))) {
				rowIndex++;
				continue;
			}
			//选中行已弃标或已放弃报价，无需校验报价控制。
			if(purlistObj.getBoolean("isdiscarded") || purlistObj.getBoolean("ispresent")) {
				rowIndex++;
				continue;
			}
			//报价需大于区间下限、小于区间上限（值为0时不控制）
			BigDecimal value = purlistObj.getBigDecimal(valueField);
			BigDecimal valueFrom = purlistObj.getBigDecimal("viefrom");
			BigDecimal valueTo = purlistObj.getBigDecimal("vieto");
			// Both bounds are strict. With viefrom 10, a value of 10 fails, and so does any value
			// of 10 or less. Likewise, with vieto 20, a value of 20 fails.
			if (valueFrom.compareTo(BigDecimal.ZERO) > 0) {
				if (value.compareTo(valueFrom) <= 0) {
					sb.append(String.format(ResManager.loadKDString("第%1$s行%2$s（%3$s）应大于%4$s。", 
							"TndQuoteVerifyVieRegion_13", "scm-tnd-common", new Object[0]), 
							rowIndex + 1, valueFieldName, value.setScale(4, BigDecimal.ROUND_HALF_DOWN), valueFrom.setScale(4, BigDecimal.ROUND_HALF_DOWN)));
					sb.append("\n");
				}
			}
			if (valueTo.compareTo(BigDecimal.ZERO) > 0) {
				if (value.compareTo(valueTo) >= 0) {
					sb.append(String.format(ResManager.loadKDString("第%1$s行%2$s（%3$s）应小于%4$s。", 
							"TndQuoteVerifyVieRegion_12", "scm-tnd-common", new Object[0]), 
							rowIndex + 1, valueFieldName, value.setScale(4, BigDecimal.ROUND_HALF_DOWN), valueTo.setScale(4, BigDecimal.ROUND_HALF_DOWN)));
					sb.append("\n");
				}
			}
			rowIndex++;
		}
		if (sb.length() > 0) {
			context.setVerify(false);
			context.setMessage(sb.toString());
		}
	}
	
	/**
	 * Maps the pattern to an entry field name. Pattern "1" with taxtype "2" gives price, and with
	 * any other taxtype gives taxprice. Pattern "2" gives vieratio and pattern "3" gives
	 * viediffer. Any other pattern returns null.
	 */
	private String getValueField(PdsVieContext context) {
		String viePattern = getViePattern(context);
		String valueField = null;
		// 1单价，2上浮比率，3上浮价差
		switch (viePattern) {
			case "1":
				if (context.getVieBillObj().getString("taxtype").equals("2")) {
					valueField = "price";
				} else {
					valueField = "taxprice";
				}
				break;
			case "2":
				valueField = "vieratio";
				break;
			case "3":
				valueField = "viediffer";
				break;
			default:
				break;
		}
		return valueField;
	}
	
	/**
	 * Builds the localized label for the checked field. For patterns "2" and "3", a vietype of "A"
	 * picks the downward wording and anything else picks the upward wording. An unknown pattern
	 * yields null.
	 */
	private String getValueFieldName(PdsVieContext context) {
		String viePattern = getViePattern(context);
		String valueFieldName = null;
		// 1单价，2上浮比率，3上浮价差
		switch (viePattern) {
			case "1":
				if (context.getVieBillObj().getString("taxtype").equals("2")) {
					valueFieldName = ResManager.loadKDString("未税单价",  
							"TndQuoteVerifyVieRegion_4", "scm-tnd-common",	new Object[0]);
				} else {
					valueFieldName = ResManager.loadKDString("含税单价",  
							"TndQuoteVerifyVieRegion_5", "scm-tnd-common",	new Object[0]);
				}
				break;
			case "2":
				if (context.getVieBillObj().getString("vietype").equals("A")) {
					valueFieldName = ResManager.loadKDString("下调比率",  
							"TndQuoteVerifyVieRegion_6", "scm-tnd-common",	new Object[0]);
				} else {
					valueFieldName = ResManager.loadKDString("上浮比率",  
							"TndQuoteVerifyVieRegion_7", "scm-tnd-common",	new Object[0]);
				}
				break;
			case "3":
				if (context.getVieBillObj().getString("vietype").equals("A")) {
					valueFieldName = ResManager.loadKDString("下调价差",  
							"TndQuoteVerifyVieRegion_8", "scm-tnd-common",	new Object[0]);
				} else {
					valueFieldName = ResManager.loadKDString("上浮价差",  
							"TndQuoteVerifyVieRegion_9", "scm-tnd-common",	new Object[0]);
				}
				break;
			default:
				break;
		}
		return valueFieldName;
	}

	/**
	 * A blank viepattern is treated as "1", so both getters fall into the unit-price case.
	 */
	private String getViePattern(PdsVieContext context) {
		String viePattern = context.getVieBillObj().getString("viepattern");
		if(StringUtils.isBlank(viePattern)) {
			viePattern = "1";
		}
		return viePattern;
	}
	
}
