/*
 * Tests the supplier side of the bidding hall through TndVieFactory and TndVieFacade. The tests
 * cover building a PdsVieContext from the opened view, loading quote rows, status label and
 * quoting controls, count-down and time-out refreshes, field changes, and batch price changes.
 * open, openHall, bill, setBill, quote, row, addTurn and hallRow come from the base class, and the
 * tests reach the hall through its view and data model. A typical test saves bills or quotes,
 * opens the hall, and changes values on the model or the bill. It then calls a facade method and
 * checks rows, head fields and visible controls.
 */
package kd.scm.tnd.common.vie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.vie.PdsVieContext;

/** The supplier's bidding hall: open, load, status, refresh, field change and batch price. */
class TndVieHallTest extends VieTestSupport {

    static final String APP = "0DUM2+6E41IA";
    /**
     * Controls shown while the status is bidding and hidden while paused; the evaluating and
     * examined cases check only submit and close.
     */
    static final String[] QUOTING = {"submit", "import", "export", "batchadd", "batchsub", "lastquotedate", "importdata"};

    /**
     * Strips trailing zeros, so a stored 90.00 compares as "90" and 108.90 as "108.9".
     */
    static String num(DynamicObject o, String field) {
        return o.getBigDecimal(field).stripTrailingZeros().toPlainString();
    }

    IDataModel model() {
        return view.getModel();
    }

    String status() {
        return ((Label) view.getControl("bidstatus")).getText();
    }

    EntryGrid grid() {
        return view.getControl("entryentity");
    }

    /**
     * The srcentryid of each entry row in row order, which the row-loading tests compare.
     */
    List<Long> ids() {
        return model().getEntryEntity("entryentity").stream().map(r -> r.getLong("srcentryid")).collect(Collectors.toList());
    }

    /** Opens the hall on a turn and runs the dynamic init only, as a status change is seen. */
    PdsVieContext dynamic(String turns) {
        PdsVieContext context = TndVieFactory.createVieContext(open(11L, turns));
        TndVieFacade.initVieDynamic(context);
        return context;
    }

    /**
     * The callback records field@current row whenever the facade hands a change on to the
     * calculator, so an empty list means the facade set the price itself.
     */
    void change(String field, int row, List<String> calls) {
        TndVieFacade.propertyChange(view, new PropertyChangedArgs(new Property(field, "decimal", null), new ChangeData(row)),
                (m, entry, f) -> calls.add(f + "@" + m.getEntryCurrentRowIndex(entry)));
    }

    @Test
    void j1ContextCarriesBillTurnStatusAndSettings() {
        // The field mapper from the quote detail entity to the purchase list entity supplies the
        // extra property list the context carries.
        save("pds_fieldmapper", 850L, "srcentity", "src_vie_detailf7", "tgtentity", "src_purlistf7", "entryentity",
                new Object[][] {{"field", "quotation"}});
        PdsVieContext c = TndVieFactory.createVieContext(open(11L, "1"));
        // Opening supplier 11 on turn 1 yields bill 500, that turn's vieturns and status B, and
        // the settings as the base class saved them.
        assertEquals(500L, c.getVieBillObj().getPkValue());
        assertEquals(11L, c.getSupplierId());
        assertEquals("1", c.getTurns());
        assertEquals("VIE01", c.getVieturns());
        assertEquals("B", c.getBidStatus());
        assertEquals("3", c.getVie_purlist());
        assertFalse(c.isNotifySupplier());
        assertTrue(c.isBidCountByTurns());
        assertEquals("project", c.getBidCountType());
        assertEquals(List.of("quotation"), c.getExtProperties());
        assertEquals("long", c.getProTypeMap().get("restoftime"));
        assertEquals("decimal", c.getProTypeMap().get("price"));
    }

    @Test
    void j1StatusOrderAndSettingFallbacks() {
        // A second turn-1 row (VIE02, paused) is added after VIE01, and the context follows it;
        // turn 2 has no row, giving status D and no vieturns.
        addTurn("1", "VIE02", "C");
        PdsVieContext c = TndVieFactory.createVieContext(open(11L, "1"));
        assertEquals("VIE02", c.getVieturns());
        assertEquals("C", c.getBidStatus());
        c = TndVieFactory.createVieContext(open(11L, "2"));
        assertEquals("D", c.getBidStatus());
        assertNull(c.getVieturns());

        DynamicObject bill = bill();
        bill.getDynamicObjectCollection("turnsentity").clear();
        SaveServiceHelper.save(new DynamicObject[] {bill});
        // With no turn rows the bill head decides: status C, and its vie_purlist 1 wins over the
        // app parameter 2.
        setBill("bidstatus", "C", "vie_purlist", "1");
        ParamUtil.setParamObj(APP, "vie_purlist", "2");
        c = TndVieFactory.createVieContext(open(11L, "2"));
        assertEquals("VIE01", c.getVieturns());
        assertEquals("C", c.getBidStatus());
        assertEquals("1", c.getVie_purlist());

        // The source type's flow config turns counting by turns off, and count type 2 maps to
        // package.
        save("pds_flowconfig", 800L, "entryentity", new Object[][] {
            {"paramkey", "isbidcountbyturns", "paramvalue", "false"}, {"paramkey", "isbidcounttype", "paramvalue", "2"}});
        // With blank head values the status falls back to A and vie_purlist to the app parameter
        // 2.
        setBill("bidstatus", "", "vie_purlist", "", "srctype", 800L);
        ParamUtil.setParamObj(APP, "isnotify", true);
        c = TndVieFactory.createVieContext(open(11L, "1"));
        assertEquals("A", c.getBidStatus());
        assertEquals("2", c.getVie_purlist());
        assertTrue(c.isNotifySupplier());
        assertFalse(c.isBidCountByTurns());
        assertEquals("package", c.getBidCountType());
    }

    @Test
    void j2RowsShowTheSupplierLastQuoteAndTheBillRule() {
        Date quoted = new Date(1_700_000_000_000L);
        save("bd_exratetable", 40L);
        quote(700L, 11L, 301L, "price", 80);
        quote(701L, 11L, 301L, "price", 90, "taxprice", 100, "currency", 2L, "taxitem", 1L, "vieratio", 3, "viediffer", 4,
                "ispresent", true, "amount", 900, "taxamount", 1000, "locprice", 91, "loctaxamount", 1010, "exrate", 2,
                "exratetable", 40L, "exratedate", quoted, "quotedate", quoted, "costdetail", "c1");
        quote(702L, 11L, 302L, "price", 50, "isdiscarded", true, "turns", "0", "costdetail", "old");
        openHall();
        assertEquals(List.of(601L, 602L), ids());
        DynamicObject row = hallRow(0);
        for (String f : new String[] {"price", "taxprice", "vieratio", "viediffer"}) {
            assertEquals(num(row, "last" + f), num(row, f));
        }
        assertEquals("90", num(row, "price"));
        assertEquals("100", num(row, "lasttaxprice"));
        assertEquals("4", num(row, "lastviediffer"));
        assertEquals(2L, row.getLong("currency.id"));
        assertEquals(2L, row.getLong("lastcurrency.id"));
        assertEquals(1L, row.getLong("lasttaxitem.id"));
        assertTrue(row.getBoolean("ispresent") && row.getBoolean("lastispresent"));
        assertEquals("900", num(row, "amount"));
        assertEquals("91", num(row, "locprice"));
        assertEquals("1010", num(row, "loctaxamount"));
        assertEquals("2", num(row, "exrate"));
        assertEquals(40L, row.getLong("exratetable.id"));
        assertEquals(quoted, row.get("exratedate"));
        assertEquals(quoted, row.get("quotedate"));
        assertEquals("c1", row.getString("costdetail"));
        assertTrue(hallRow(1).getBoolean("isdiscarded") && hallRow(1).getBoolean("lastisdiscarded"));
        assertEquals("", hallRow(1).getString("costdetail"));
        assertEquals(3, row.getInt("restofbidcount2"));
        DynamicObject head = model().getDataEntity();
        assertEquals(500L, head.getLong("viebill.id"));
        assertEquals("VIE01", head.getString("vieturns"));
        assertEquals("1", head.getString("viepattern"));
        assertEquals("1", head.getString("taxtype"));
        assertEquals("1", head.getString("decisiontype"));
    }

    @Test
    void j2RowsLeaveOutOtherSuppliersTurnsEndedDiscardedAndUnpublished() {
        for (long line = 303L; line <= 308L; line++) {
            save("src_purlistline", line, "project", 100L);
        }
        save("src_purlistline", 302L, "project", 100L, "isend", true);
        save("src_package", 201L);
        row(603L, 303L, "supplier", 12L);
        row(604L, 304L, "turns", "2");
        row(605L, 305L, "billtype", "1");
        row(606L, 306L, "package", 201L, "billid", 960L);
        row(607L, 307L, "billid", 961L);
        row(601L, 301L, "billid", 960L);
        save("src_bidopensupplier", 900L, "billid", 100L, "supplier", 11L, "package", 201L, "isdiscard", true);
        save("src_bidopensupplier", 901L, "billid", 100L, "supplier", 12L, "package", 200L, "isdiscard", true);
        openHall();
        assertEquals(List.of(601L, 606L, 607L), ids());

        // After switching to managetype 2 with isviepublish, only 601 remains; 607's billid 961
        // points through src_purlistcomptpl to bill 951 of supplier 12.
        setBill("managetype", "2", "isviepublish", true);
        save("tnd_quotebill", 950L, "project", 100L, "supplier", 11L, "turns", "1");
        save("tnd_quotebill", 951L, "project", 100L, "supplier", 12L, "turns", "1");
        save("src_purlistcomptpl", 960L, "parentid", "950");
        save("src_purlistcomptpl", 961L, "parentid", "951");
        openHall();
        assertEquals(List.of(601L), ids());
    }

    @Test
    void j3BiddingShowsQuotingControls() {
        openHall();
        // Label text for the bidding status.
        assertEquals("当前状态：竞价中", status());
        assertEquals("B", model().getDataEntity().getString("bidstatusval"));
        for (String key : QUOTING) {
            assertTrue(view.isVisible(key), key);
        }
        assertFalse(view.isVisible("close"));
        // Opening alone leaves restoftime at 0; the paused test sees it computed by the dynamic
        // init.
        assertEquals(0L, model().getDataEntity().getLong("restoftime"));
    }

    @Test
    void j3PausedEvaluatingAndExaminedHideQuotingControls() {
        // Pausing the turn and rerunning only the dynamic init switches the label, hides every
        // quoting control and shows close. Rest time counts down from about 600 seconds to the
        // turn's end.
        setBill("turn.turnsbidstatus", "C");
        dynamic("1");
        assertEquals("当前状态：已暂停", status());
        for (String key : QUOTING) {
            assertFalse(view.isVisible(key), key);
        }
        assertTrue(view.isVisible("close"));
        long rest = model().getDataEntity().getLong("restoftime");
        assertTrue(rest > 590 && rest <= 600, "rest " + rest);

        // Turn 2 has no turn row, so the status is D, evaluating.
        dynamic("2");
        assertEquals("当前状态：评估中", status());
        assertEquals("D", model().getDataEntity().getString("bidstatusval"));
        assertFalse(view.isVisible("submit"));
        assertTrue(view.isVisible("close"));

        // Status A, examined, hides both submit and close.
        setBill("turn.turnsbidstatus", "A");
        dynamic("1");
        assertEquals("当前状态：已审核", status());
        assertFalse(view.isVisible("submit") || view.isVisible("close"));
    }

    @Test
    void j7CountDownRefreshesRanksShowsMessageAndReloadsNewTurn() {
        quote(701L, 12L, 301L, "taxprice", 100, "loctaxprice", 100, "taxamount", 1000);
        quote(702L, 11L, 301L, "taxprice", 110, "loctaxprice", 110, "taxamount", 1100);
        openHall();
        ParamUtil.setParamObj(APP, "isnotify", true);
        save("src_viemessage", 950L, "project", 100L, "supplier", 11L, "message", "m");
        // With the end 300 seconds away, the refresh recomputes rest time to just under 300 and
        // raises the refresh counter to 1.
        setBill("turn.endtime", new Date(System.currentTimeMillis() + 300_000L));
        TndVieFacade.refreshByCountDown(view);
        DynamicObject head = model().getDataEntity();
        assertEquals(1, head.getInt("tndrefreshtimes"));
        long rest = head.getLong("restoftime");
        assertTrue(rest > 290 && rest <= 300, "rest " + rest);
        assertEquals("当前状态：竞价中", status());
        assertEquals(2, hallRow(0).getInt("rank"));
        assertEquals(12L, hallRow(0).getLong("optimalsupplier.id"));
        assertEquals("100", num(hallRow(0), "optimaltaxprice"));
        // With isnotify on, the unread message 950 for supplier 11 opens once, as a modal.
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(1, shown.size());
        assertEquals("tnd_viemessage", shown.get(0).getFormId());
        assertEquals(ShowType.Modal, shown.get(0).getShowType());
        assertEquals(950L, shown.get(0).getCustomParams().get("billid"));

        // A new turn row VIE02 makes the next count-down reload the rows, so 603 appears; no
        // second message is shown.
        addTurn("1", "VIE02", "B");
        row(603L, 301L, "materialnane", "new");
        TndVieFacade.refreshByCountDown(view);
        assertEquals("VIE02", head.getString("vieturns"));
        assertEquals(List.of(601L, 602L, 603L), ids());
        assertEquals(2, head.getInt("tndrefreshtimes"));
        assertEquals(1, shown.size());
        // Without a turn change the refresh keeps the loaded rows, so 604 does not appear.
        row(604L, 301L);
        TndVieFacade.refreshByCountDown(view);
        assertEquals(3, ids().size());
    }

    @Test
    void j7CountDownLoadsAnEmptyHallAndKeepsQuietWithoutNotify() {
        // The message is marked read even though, without notify, no form opens; the refresh also
        // marks supplier 11 online in the bill's supplier entry.
        save("src_viemessage", 950L, "project", 100L, "supplier", 11L);
        openHall();
        // An emptied entry makes the count-down reload the rows.
        model().getEntryEntity("entryentity").clear();
        TndVieFacade.refreshByCountDown(view);
        assertEquals(List.of(601L, 602L), ids());
        assertEquals("VIE01", model().getDataEntity().getString("vieturns"));
        assertTrue(view.getShownForms().isEmpty());
        assertTrue(BusinessDataServiceHelper.loadSingle(950L, "src_viemessage").getBoolean("isread"));
        DynamicObject online = bill().getDynamicObjectCollection("supentry").get(0);
        assertEquals(11L, online.getLong("supplier.id"));
        assertTrue(online.getBoolean("isonline"));
    }

    @Test
    void j8TimeOutRanksEvenWhenNotBidding() {
        quote(701L, 12L, 301L, "taxprice", 100, "loctaxprice", 100);
        openHall();
        // The time-out refresh ranks the rows and resets rest time without regard to the status.
        TndVieFacade.refreshByTimeOut(view);
        assertTrue(model().getDataEntity().getLong("restoftime") > 590);
        assertEquals(12L, hallRow(0).getLong("optimalsupplier.id"));
        hallRow(0).set("optimalsupplier", null);
        // Once the new turn row is paused, the count-down neither loads row 603 nor re-ranks, so
        // the cleared optimal supplier stays null until refreshByTimeOut sets it again.
        addTurn("1", "VIE02", "C");
        row(603L, 301L);
        TndVieFacade.refreshByCountDown(view);
        assertEquals("当前状态：已暂停", status());
        assertEquals(List.of(601L, 602L), ids());
        assertNull(hallRow(0).get("optimalsupplier"));
        TndVieFacade.refreshByTimeOut(view);
        assertEquals(12L, hallRow(0).getLong("optimalsupplier.id"));
    }

    @Test
    void j9RatioOrDifferenceSetsPriceOtherFieldsGoToCalculator() {
        openHall();
        List<String> calls = new ArrayList<>();
        // The three results fit one starting tax price of 120. Ratio 5 in pattern 2 gives 120 ×
        // 0.95 = 114, and difference 7 in pattern 3 gives 113. After vietype B is set and viebill
        // reloaded, the same difference raises it to 127. None of these reach the calculator.
        grid().selectRows(0);
        model().setValue("viepattern", "2");
        model().setValue("vieratio", 5, 0);
        change("vieratio", 0, calls);
        assertEquals("114", num(hallRow(0), "taxprice"));
        model().setValue("viepattern", "3");
        model().setValue("viediffer", 7, 0);
        change("viediffer", 0, calls);
        assertEquals("113", num(hallRow(0), "taxprice"));
        setBill("vietype", "B");
        model().setValue("viebill", bill());
        model().setValue("viediffer", 7, 0);
        change("viediffer", 0, calls);
        assertEquals("127", num(hallRow(0), "taxprice"));
        assertTrue(calls.isEmpty());

        // A change on qty of row 1 goes to the calculator with row 1 current and leaves both
        // prices alone.
        change("qty", 1, calls);
        assertEquals(List.of("qty@1"), calls);
        assertEquals("127", num(hallRow(0), "taxprice"));
        assertEquals("0", num(hallRow(1), "taxprice"));
    }

    @Test
    void j10BatchRaiseAndLowerCompoundOnSelectedRows() {
        openHall();
        // Row 0, with reducetype A, moves by a percentage; row 1 moves by an amount. Two raises
        // give 100 → 110 → 121 and 100 → 105 → 110. One lowering gives 121 × 0.9 = 108.9 and 110 −
        // 5 = 105.
        model().setValue("taxprice", 100, 0);
        model().setValue("reducetype", "A", 0);
        model().setValue("increaseprice", 10, 0);
        model().setValue("taxprice", 100, 1);
        model().setValue("increaseprice", 5, 1);
        grid().selectRows(new int[] {0, 1}, 1);
        TndVieFacade.calculatePrice(view, null, false);
        TndVieFacade.calculatePrice(view, null, false);
        assertEquals("121", num(hallRow(0), "taxprice"));
        assertEquals("110", num(hallRow(1), "taxprice"));
        TndVieFacade.calculatePrice(view, null, true);
        assertEquals("108.9", num(hallRow(0), "taxprice"));
        assertEquals("105", num(hallRow(1), "taxprice"));
        // The selection survives the recalculation.
        assertEquals(List.of(0, 1), List.of(grid().getSelectRows()[0], grid().getSelectRows()[1]));
        // Lowering 105 by 500 is floored at 0.
        model().setValue("increaseprice", 500, 1);
        TndVieFacade.calculatePrice(view, null, true);
        assertEquals("0", num(hallRow(1), "taxprice"));
    }

    @Test
    void j10PatternsStartFromMaxPriceOrAmountAndNeedASelection() {
        openHall();
        // Pattern 3 raising by difference 30 gives 150. Pattern 2 lowering the untaxed price by
        // ratio 10 gives 90. With decisiontype 2 it starts from maxamount 1000 and gives 900.
        model().setValue("vieratio", 10, 0);
        model().setValue("viediffer", 30, 0);
        model().setValue("maxamount", 1000, 0);
        grid().selectRows(0);
        TndVieFacade.calculatePrice(view, "3", false);
        assertEquals("150", num(hallRow(0), "taxprice"));
        model().setValue("taxtype", "2");
        TndVieFacade.calculatePrice(view, "2", true);
        assertEquals("90", num(hallRow(0), "price"));
        model().setValue("decisiontype", "2");
        TndVieFacade.calculatePrice(view, "2", true);
        assertEquals("900", num(hallRow(0), "price"));
        // Lowering 1000 by 2000 floors the untaxed price at 0, while the earlier tax price stays
        // 150.
        model().setValue("viediffer", 2000, 0);
        TndVieFacade.calculatePrice(view, "3", true);
        assertEquals("0", num(hallRow(0), "price"));
        assertEquals("150", num(hallRow(0), "taxprice"));

        // With no row selected nothing changes, and the selection stays empty.
        grid().selectRows(new int[0], 0);
        TndVieFacade.calculatePrice(view, "3", false);
        assertEquals("0", num(hallRow(0), "price"));
        assertEquals(0, grid().getSelectRows().length);
    }
}
