package kd.scm.src.common.vie;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.vie.IPdsVieProcess;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * Replacement for the sourcing module's added-time service: a quote that comes within the bidding
 * bill's add-time window (addtimerange minutes before the current turn ends) moves that end
 * addtime minutes later.
 */
public class SrcVieAddtime implements IPdsVieProcess {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(context.getVieBillObj().getPkValue(), "src_viebill");
        long rest = PdsVieHelper.getRestOfTime(context);
        context.setAddTime(rest > 0 && rest <= bill.getInt("addtimerange") * 60L && bill.getInt("addtime") > 0);
        if (!context.isAddTime()) {
            return;
        }
        DynamicObject row = PdsVieHelper.currentTurnsRow(bill, context);
        row.set("endtime", new Date(((Date) row.get("endtime")).getTime() + bill.getInt("addtime") * 60_000L));
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }
}
