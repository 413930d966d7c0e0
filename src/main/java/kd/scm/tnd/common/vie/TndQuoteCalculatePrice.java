/*
 * Recalculates the unit price on the selected quotation entry rows when a supplier adjusts a
 * price. process walks the selected rows and selects each one in turn, because calculatePrice and
 * adjustPrice act only on the grid's current row. calculatePrice applies a ratio or a difference
 * to the row's maximum-price field. adjustPrice applies the row's increase value to the row's
 * current price. Both write the result to the tax-inclusive or tax-exclusive price field chosen
 * from the header tax type, and never write a negative price.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.SrcExchangeRateUtils;

/**
 * TndQuoteCalculatePrice 供应商调价价格计算
 */
public class TndQuoteCalculatePrice implements IExtendPlugin {

    private static final long serialVersionUID = 1L;

    /**
     * <p>对选中行逐行处理调价价格的计算
     * @param view 采购报价单视图 IFormView
     * @param viePattern
     *        <li>报价方式：
     *        <li>null 按调价类型调整当前价格
     *        <li>2【调价比例】
     *        <li>3【差价】
     * @param isSubtract 是否调减(true:调减/false:调增)
     *
     */
    public void process(IFormView view, String viePattern, boolean isSubtract) {
        EntryGrid entryGrid = view.getControl("entryentity");
        // An empty selection returns at once, and nothing is recalculated.
        int[] rowIndexs = entryGrid.getSelectRows();//若选中一行时，集合只有该行的索引
        if (rowIndexs.length == 0) {
            return;
        }

        for (int i = 0; i < rowIndexs.length; i++) {
            // Selecting the row makes it the current entry row, which the two helpers read through
            // getEntryCurrentRowIndex.
            entryGrid.selectRows(rowIndexs[i]);
            if (null == viePattern) {
                adjustPrice(view, isSubtract);
            } else {
                calculatePrice(view, viePattern, isSubtract);
            }
        }
        // 保持多选状态
        entryGrid.selectRows(rowIndexs, rowIndexs[0]);
    }

    /**
     * <p>处理【调价比例】【差价】计算，以最高限价为基准
     * @param view 采购报价单视图 IFormView
     * @param viePattern
     *        <li>报价方式：
     *        <li>2【调价比例】
     *        <li>3【差价】
     * @param isSubtract 是否调减(true:调减/false:调增)
     *
     */
    protected void calculatePrice(IFormView view, String viePattern, boolean isSubtract) {
        // A missing row entity returns without change.
        int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject purlistObj = view.getModel().getEntryRowEntity("entryentity", rowIndex);

        if (null == purlistObj) {
            return;
        }

        // A pattern other than "2" or "3" leaves the step at zero, so the price is set to the
        // unchanged maximum price.
        BigDecimal reducePct = BigDecimal.ZERO;
        if (viePattern.equals("2")) {
            reducePct = purlistObj.getBigDecimal("vieratio");
        } else if (viePattern.equals("3")) {
            reducePct = purlistObj.getBigDecimal("viediffer");
        }

        if (isSubtract) {
            reducePct = reducePct.negate();
        }

        String priceField = getPriceField(view);
        String maxPriceField = getMaxPriceField(view);

        // The base is the maximum price or amount field, not the current price, read through
        // calcValue with the row's priceprecision field.
        BigDecimal price = SrcExchangeRateUtils.calcValue(purlistObj, maxPriceField, "priceprecision");
        BigDecimal priceResult;
        if ("2".equals(viePattern)) {
            // The ratio is a percentage. Example: a base of 200, a ratio of 5 and a decrease give
            // -5 → -0.05, so 200 + 200 × -0.05 = 190; pattern "3" with a difference of 12 gives
            // 200 - 12 = 188.
            reducePct = reducePct.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
            priceResult = price.add(price.multiply(reducePct));
        } else {
            priceResult = price.add(reducePct);
        }
        // A result below zero is clamped to zero before it is written to the current row.
        view.getModel().setValue(priceField, priceResult.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : priceResult,
                rowIndex);
    }

    /**
     * <p>按调价类型调整当前价格（A：按比例，否则按金额）
     * @param view 采购报价单视图 IFormView
     * @param isSubtract 是否调减(true:调减/false:调增)
     *
     */
    protected void adjustPrice(IFormView view, boolean isSubtract) {
        int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject purlistObj = view.getModel().getEntryRowEntity("entryentity", rowIndex);
        // reducetype "A" treats increaseprice as a percentage; any other value treats it as an
        // absolute amount.
        String reduceType = purlistObj.getString("reducetype");
        BigDecimal reducePct = purlistObj.getBigDecimal("increaseprice");

        if (isSubtract) {
            reducePct = reducePct.negate();
        }

        String priceField = getPriceField(view);
        // Unlike calculatePrice, the base here is the row's current price, so repeated calls
        // compound: 100 with +10% gives 110, then 121.
        BigDecimal price = purlistObj.getBigDecimal(priceField);
        BigDecimal priceResult;
        if ("A".equals(reduceType)) {
            reducePct = reducePct.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
            priceResult = price.add(price.multiply(reducePct));
        } else {
            priceResult = price.add(reducePct);
        }

        view.getModel().setValue(priceField, priceResult.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : priceResult,
                rowIndex);
    }

    /**
     * 根据标准价格类型获取 不含税/含税标准价
     * @param view
     * @return
     */
    private String getPriceField(IFormView view) {
        // Tax type "2" selects the tax-exclusive price; any other value, including null, selects
        // the tax-inclusive one.
        if ("2".equals(view.getModel().getDataEntity().getString("taxtype"))) {
            return "price";
        }
        return "taxprice";
    }

    /**
     * 根据标准价格类型+是否采购金额评标，获取最高限价字段
     * @param view
     * @return
     */
    private String getMaxPriceField(IFormView view) {
        // 采购金额评标：2
        if ("2".equals(view.getModel().getDataEntity().getString("decisiontype"))) {
            // 无税
            if ("2".equals(view.getModel().getDataEntity().getString("taxtype"))) {
                // Decision type "2" compares amounts, so the cap comes from the amount fields;
                // otherwise it comes from the unit-price fields.
                return "maxamount";
            }
            return "maxtaxamount";
        }
        // 无税
        if ("2".equals(view.getModel().getDataEntity().getString("taxtype"))) {
            return "maxprice";
        }
        return "maxtaxprice";
    }
}
