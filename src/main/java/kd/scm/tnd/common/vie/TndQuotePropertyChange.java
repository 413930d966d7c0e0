/*
 * Handles a field change on the supplier quotation grid. A change to the ratio or difference field
 * recalculates the price through TndVieFacade, as a decrease when the quote bill type is "A" and
 * as an increase otherwise. Any other change first makes the changed row current and then runs the
 * ICal linked-field calculation for that field.
 */
package kd.scm.tnd.common.vie;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.sdk.annotation.SdkPublic;

/**
 * TndQuotePropertyChange 供应商报价界面字段变化后处理
 */
@SdkPublic
public class TndQuotePropertyChange implements IExtendPlugin {
    private static final long serialVersionUID = 1L;

    /**
     * <p>处理字段变化后响应
     * @param currView 采购报价单视图 IFormView
     * @param args 属性变化事件参数 PropertyChangedArgs
     * @param cal 计算类 ICal
     *
     */
    public void process(IFormView currView, PropertyChangedArgs args, ICal cal) {
        String fieldKey = args.getProperty().getName();
        ChangeData[] changes = args.getChangeSet();
        // A change set whose first entry is null is ignored.
        if (changes[0] == null) {
            return;
        }
        if ("vieratio".equals(fieldKey) || "viediffer".equals(fieldKey)) {
            String vieType = currView.getModel().getDataEntity().getString("viebill.vietype");
            // Bid type "A" passes isSubtract = true, so the ratio or difference lowers the maximum
            // price; other types raise it.
            if (vieType.equals("A")) {
                TndVieFacade.calculatePrice(currView, currView.getModel().getDataEntity().getString("viepattern"),
                        true);
            } else {
                TndVieFacade.calculatePrice(currView, currView.getModel().getDataEntity().getString("viepattern"),
                        false);
            }

        } else {
            // 表体字段变化后切换到变化的行
            int rowIndex = args.getChangeSet()[0].getRowIndex();
            int currRowIndex = currView.getModel().getEntryCurrentRowIndex("entryentity");
            if (rowIndex >= 0 && currRowIndex != rowIndex) {
                EntryGrid grid = currView.getControl("entryentity");
                grid.selectRows(rowIndex, true);
            }
            // 触发字段联动计算
            cal.proChanged(currView.getModel(), "entryentity", fieldKey);
        }
    }

}
