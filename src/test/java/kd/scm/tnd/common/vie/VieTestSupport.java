package kd.scm.tnd.common.vie;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.tnd.common.util.StoreData;

/**
 * A small bidding project in the store: bill 500 of project 100 (bidding, turn "1"/VIE01 ending in
 * ten minutes, bid count 5), purchase-list rows 601 and 602 (lines 301 and 302) of supplier 11, and
 * the hall opened on it as the host does.
 */
abstract class VieTestSupport extends StoreData {

    FormView view;

    static DynamicObject bill() {
        return BusinessDataServiceHelper.loadSingle(500L, "src_viebill");
    }

    /** Sets fields of the bidding bill (and of its first turn row for names starting with "turn."). */
    static void setBill(Object... values) {
        DynamicObject bill = bill();
        for (int i = 0; i < values.length; i += 2) {
            String name = (String) values[i];
            DynamicObject target = name.startsWith("turn.") ? bill.getDynamicObjectCollection("turnsentity").get(0) : bill;
            target.set(name.replace("turn.", ""), values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    static DynamicObject addTurn(String turns, String vieturns, String status) {
        DynamicObject bill = bill();
        DynamicObject row = bill.getDynamicObjectCollection("turnsentity").addNew();
        row.set("turns", turns);
        row.set("vieturns", vieturns);
        row.set("turnsbidstatus", status);
        row.set("endtime", new Date(System.currentTimeMillis() + 600_000L));
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return row;
    }

    static DynamicObject row(long id, long line, Object... values) {
        return save("src_purlistf7", id, with(values, "project", 100L, "supplier", 11L, "turns", "1", "billtype", "2",
                "package", 200L, "purlist", line, "materialnane", "M" + line, "qty", 10, "maxprice", 100, "maxtaxprice", 120,
                "currency", 1L, "loccurr", 1L, "taxitem", 1L));
    }

    /** A saved quote detail of a supplier on a purchase-list line, turn "1"/VIE01. */
    static DynamicObject quote(long id, long supplier, long line, Object... values) {
        return save("src_vie_detailf7", id, with(values, "project", 100L, "supplier", supplier, "purlist", line,
                "package", 200L, "turns", "1", "vieturns", "VIE01", "currency", 1L, "loccurr", 1L, "taxitem", 1L));
    }

    /** The default field/value pairs followed by the given ones, which win. */
    private static Object[] with(Object[] values, Object... defaults) {
        Object[] all = Arrays.copyOf(defaults, defaults.length + values.length);
        System.arraycopy(values, 0, all, defaults.length, values.length);
        return all;
    }

    @BeforeEach
    void project() {
        save("bd_currency", 1L, "name", "CNY", "priceprecision", 2);
        save("bd_currency", 2L, "name", "USD", "priceprecision", 2);
        save("bd_taxrate", 1L, "name", "13%");
        save("bd_supplier", 11L, "name", "S11");
        save("bd_supplier", 12L, "name", "S12");
        save("src_project", 100L);
        save("src_package", 200L);
        save("src_purlistline", 301L, "project", 100L);
        save("src_purlistline", 302L, "project", 100L);
        save("src_viebill", 500L, "project", 100L, "currency", 1L, "bidstatus", "B", "viepattern", "1", "vietype", "A",
                "taxtype", "1", "decisiontype", "1", "bidcount", 5);
        addTurn("1", "VIE01", "B");
        row(601L, 301L);
        row(602L, 302L);
    }

    /** Opens the hall for a supplier and turn as the host does, without initialising it. */
    FormView open(long supplierId, String turns) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tnd_vie_online");
        parameter.getCustomParams().put("projectid", 100L);
        parameter.getCustomParams().put("billid", 900L);
        parameter.getCustomParams().put("supplierid", supplierId);
        parameter.getCustomParams().put("suppliername", "S" + supplierId);
        parameter.getCustomParams().put("turns", turns);
        view = new FormView(parameter);
        return view;
    }

    /** Opens the hall of supplier 11, turn "1", as the screen does: context, static and dynamic init. */
    PdsVieContext openHall() {
        PdsVieContext context = TndVieFactory.createVieContext(open(11L, "1"));
        TndVieFacade.initVieStatic(context);
        TndVieFacade.initVieDynamic(context);
        return context;
    }

    DynamicObject hallRow(int index) {
        return view.getModel().getEntryEntity("entryentity").get(index);
    }
}
