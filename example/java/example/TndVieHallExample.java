/*
 * Seeds the store with one bidding project, opens the online bidding hall for supplier 11 and
 * drives one quote through it, printing the hall after each step. The save helper stores base
 * data, a bidding bill with one turn, two purchase-list rows and two earlier quotes. The hall's
 * view is then built from custom parameters, filled by the facade's static and dynamic
 * initialisers and ranked. A quote of 95 on the first row is verified, and only if that passes is
 * it committed and re-ranked; a countdown refresh follows.
 */
package example;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.Store;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.tnd.common.vie.TndVieFacade;
import kd.scm.tnd.common.vie.TndVieFactory;

/**
 * The host's part, and no more: stores a small project (bidding bill with its turn, purchase-list
 * rows for one supplier, earlier quotes), opens the bidding hall tnd_vie_online for the supplier
 * and drives it as the hall's screen would, printing what the supplier sees.
 */
public class TndVieHallExample {

    public static void main(String[] args) {
        RequestContext.get().setAccountId("example");
        // now anchors the turn's end time: the turn closes 4 × 60 000 ms, four minutes, after this
        // point.
        long now = System.currentTimeMillis();
        save("bd_currency", 1L, "name", "人民币", "priceprecision", 2);
        save("bd_taxrate", 1L, "name", "13%", "taxrate", 13);
        save("bd_supplier", 11L, "name", "供应商甲");
        save("bd_supplier", 12L, "name", "供应商乙");
        save("src_project", 100L, "name", "钢材采购");
        save("src_package", 200L, "name", "标段一");
        save("src_purlistline", 301L, "project", 100L, "materialnane", "钢板");
        save("src_purlistline", 302L, "project", 100L, "materialnane", "螺栓");
        // The bill is saved here without turns and saved again below once its turn row is added,
        // because save stores the object as it stands at that moment.
        DynamicObject bill = save("src_viebill", 500L, "project", 100L, "currency", 1L, "bidstatus", "B", "viepattern", "1",
                "vietype", "A", "taxtype", "1", "decisiontype", "1", "tendency", "1", "bidcount", 5, "addtimerange", 5, "addtime", 3);
        DynamicObject turn = bill.getDynamicObjectCollection("turnsentity").addNew();
        turn.set("turns", "1");
        turn.set("vieturns", "VIE01");
        turn.set("turnsbidstatus", "B");
        turn.set("endtime", new Date(now + 4 * 60_000L));
        SaveServiceHelper.save(new DynamicObject[] {bill});
        for (long line : new long[] {301L, 302L}) {
            save("src_purlistf7", line + 300, "project", 100L, "supplier", 11L, "turns", "1", "billtype", "2", "package", 200L,
                    "purlist", line, "materialnane", line == 301L ? "钢板" : "螺栓", "qty", 10, "maxtaxprice", 120,
                    "currency", 1L, "loccurr", 1L, "taxitem", 1L);
        }
        save("src_vie_detailf7", 701L, "project", 100L, "supplier", 12L, "purlist", 301L, "package", 200L, "turns", "1",
                "vieturns", "VIE01", "materialnane", "钢板", "currency", 1L, "loccurr", 1L, "taxprice", 100, "taxamount", 1000, "locprice", 100, "loctaxprice", 100);
        save("src_vie_detailf7", 702L, "project", 100L, "supplier", 11L, "purlist", 301L, "package", 200L, "turns", "1",
                "vieturns", "VIE01", "materialnane", "钢板", "currency", 1L, "loccurr", 1L, "taxitem", 1L, "taxprice", 110, "taxamount", 1100, "loctaxprice", 110);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tnd_vie_online");
        parameter.getCustomParams().put("projectid", 100L);
        parameter.getCustomParams().put("billid", 900L);
        parameter.getCustomParams().put("supplierid", 11L);
        parameter.getCustomParams().put("suppliername", "供应商甲");
        parameter.getCustomParams().put("turns", "1");
        FormView view = new FormView(parameter);

        // Static setup runs before dynamic setup and ranking, and all three share the one context
        // built from the view.
        PdsVieContext context = TndVieFactory.createVieContext(view);
        TndVieFacade.initVieStatic(context);
        TndVieFacade.initVieDynamic(context);
        TndVieFacade.refreshRank(context);
        print("打开竞价大厅", view);

        IDataModel model = view.getModel();
        // 95 × quantity 10 = 950, so the price and amount of row 0 agree.
        model.setValue("taxprice", new BigDecimal("95"), 0);
        model.setValue("taxamount", new BigDecimal("950"), 0);
        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        // The context is built again from the view after the edit and the row selection.
        // verifyQuote leaves its outcome in it: isVerify gates the commit, and getMessage is
        // printed either way.
        context = TndVieFactory.createVieContext(view);
        TndVieFacade.verifyQuote(context);
        if (context.isVerify()) {
            TndVieFacade.commitQuote(context);
            TndVieFacade.refreshRank(context);
        }
        System.out.println("提交报价：" + context.getMessage());
        print("提交之后", view);

        // The countdown refresh works on the view itself; the heading then shows tndrefreshtimes
        // read from the hall header.
        TndVieFacade.refreshByCountDown(view);
        print("倒计时刷新（第" + model.getDataEntity().getInt("tndrefreshtimes") + "次）", view);
    }

    /**
     * Creates an object of the entity with the given id, sets the field/value pairs, saves it at
     * once and returns it, so callers can add entry rows and save it again.
     */
    private static DynamicObject save(String entity, long id, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        // Even positions are field names cast to String and odd positions are their values; an
        // odd-length list fails at values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    private static void print(String title, FormView view) {
        // The header line comes from the bidstatus label, the turn and the remaining seconds. Each
        // entry row then adds its price, last price, both ranks, best price with its supplier, and
        // remaining bid count.
        DynamicObject hall = view.getModel().getDataEntity();
        System.out.printf("== %s: %s, 轮次 %s, 剩余 %d 秒%n", title, ((Label) view.getControl("bidstatus")).getText(),
                hall.getString("vieturns"), hall.getLong("restoftime"));
        for (DynamicObject row : hall.getDynamicObjectCollection("entryentity")) {
            System.out.printf("  %s 含税单价 %s（上次 %s） 排名 %d 标段排名 %d 最优 %s（%s） 剩余次数 %d%n", row.getString("materialnane"),
                    row.getBigDecimal("taxprice").toPlainString(), row.getBigDecimal("lasttaxprice").toPlainString(), row.getInt("rank"),
                    row.getInt("pkgrank"), row.getBigDecimal("optimaltaxprice").toPlainString(), row.getString("optimalsupplier.name"),
                    row.getInt("restofbidcount2"));
        }
    }
}
