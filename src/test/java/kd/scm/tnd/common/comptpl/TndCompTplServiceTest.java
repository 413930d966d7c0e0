/*
 * Tests the tender component-template services: which components each bill shows, which parameters
 * and show settings it hands them, and when operations are cancelled. Each test stores records
 * through StoreData, opens a FormView on a form and primary key, and either initialises the
 * service once through init and queries it, or passes one operation through beforeDoOperation via
 * run. Component records hang off their bill through a parentid that holds the bill id as a
 * string.
 */
package kd.scm.tnd.common.comptpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.tnd.common.util.StoreData;

/**
 * Extending StoreData means each test starts with an empty store, no parameters or grants, account
 * acc and user 900.
 */
class TndCompTplServiceTest extends StoreData {

    /** A component record of the bill, with the given entry rows set as field/value pairs. */
    static void comp(String entity, long id, long billId, String entry, Object[]... rows) {
        // The rows arrive as an Object[][], so StoreData turns each into an entry row. Passing no
        // rows gives an empty entry, while new Object[0] gives one row with no fields set; the
        // tests rely on that difference.
        save(entity, id, "parentid", String.valueOf(billId), entry, rows);
    }

    static FormView open(String formId, Object pk) {
        // A null pk opens a new, unsaved bill; a given pk opens the stored record.
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        return new FormView(p);
    }

    static <T extends PdsCompTplServiceImpl> T init(T service, FormView view) {
        // The custom parameter data=d1 is what the project test expects back among a task
        // component's parameters; no operation event is passed at init.
        service.initParam(new PdsCompTplContext(view, Map.of("data", "d1"), null));
        return service;
    }

    static BeforeDoOperationEventArgs run(PdsCompTplServiceImpl service, FormView view, String op) {
        // Wraps the operation name in event args, runs it through beforeDoOperation and returns
        // the args, so callers read isCancel and the cancel message.
        BeforeDoOperationEventArgs e = new BeforeDoOperationEventArgs(new AbstractOperate(op));
        service.beforeDoOperation(new PdsCompTplContext(view, Map.of(), e));
        return e;
    }

    @Test
    void applyBillHidesRuleComponents() {
        TndApplyBillCompTplServiceImpl s = new TndApplyBillCompTplServiceImpl();
        // Only the rule components are hidden on the apply bill; the project-member component
        // still shows.
        assertFalse(s.isShowComponent("src_project_rule"));
        assertFalse(s.isShowComponent("src_vie_rule"));
        assertTrue(s.isShowComponent("src_project_man"));
    }

    @Test
    void costDetailCalculateStoresBillAndRunsSave() {
        // Calculate on an unsaved bill is not cancelled: it invokes save once, and the bill is
        // then stored under the pk the model holds, with billno Q1.
        FormView v = open("tnd_quotebill", null);
        v.getModel().setValue("billno", "Q1");
        BeforeDoOperationEventArgs e = run(new TndCostDetailCompTplServiceImpl(), v, "calculate");
        assertFalse(e.isCancel());
        assertEquals(List.of("save"), v.getInvokedOperations());
        Object pk = v.getModel().getDataEntity().getPkValue();
        assertEquals("Q1", BusinessDataServiceHelper.loadSingle(pk, "tnd_quotebill").getString("billno"));
    }

    @Test
    void costDetailCancelsWhenSaveFailsAndLeavesOtherOperations() {
        FormView v = open("tnd_quotebill", null);
        // A failing save turns calculate into a cancel, while submit passes untouched and invokes
        // nothing.
        v.failOperation("save");
        assertTrue(run(new TndCostDetailCompTplServiceImpl(), v, "calculate").isCancel());
        FormView w = open("tnd_quotebill", null);
        assertFalse(run(new TndCostDetailCompTplServiceImpl(), w, "submit").isCancel());
        assertTrue(w.getInvokedOperations().isEmpty());
        // the bill that fails its save is not stored by calculate either
        assertEquals(0, QueryServiceHelper.query("tnd_quotebill", "id", null).size());
    }

    @Test
    void projectTaskParamsCarryCachedDataAndBillNo() {
        // The task component gets the cached data plus the project's billno P1; other components
        // get an empty map.
        save("src_project", 1, "billno", "P1");
        TndProjectCompTplServiceImpl s = init(new TndProjectCompTplServiceImpl(), open("src_project", 1L));
        assertEquals(Map.of("data", "d1", "billno", "P1"), s.getCompParams("tnd_project_task"));
        assertTrue(s.getCompParams("src_project_man").isEmpty());
    }

    @Test
    void projectHidesComponentsTheUserHasNothingIn() {
        // Chain: current user 10 is supplier user 40 of partner 20, which owns supplier 30.
        // Supplier 31 belongs to no partner of the user. Flow config 50 is the project's
        // srctypeid, and the purchase list names two component keys.
        RequestContext.get().setCurrUserId(10);
        save("bos_user", 10);
        save("bd_bizpartner", 20);
        save("pur_supuser", 40, "user", 10L, "bizpartner", 20L);
        save("bd_supplier", 30, "bizpartner", 20L);
        save("bd_supplier", 31);
        DynamicObject flow = save("pds_flowconfig", 50);
        save("src_project", 1, "srctypeid", 50L);
        save("src_purlist", 1, "tplentry", new Object[][] {{"compkey", "src_purlist_item"}, {"compkey", "src_purlistf7"}});
        TndProjectCompTplServiceImpl s = init(new TndProjectCompTplServiceImpl(), open("src_project", 1L));
        assertFalse(s.isShowComponent("src_purlist_item"));
        assertFalse(s.isShowComponent("src_purlistf7"));
        assertFalse(s.isShowComponent("tnd_biddoc_query"));
        assertTrue(s.isShowComponent("src_project_man"));

        // Setting isShowPurlistBeforePublish to true shows src_purlistf7 even without rows, but
        // not src_purlist_item. It is then set back to false, so the later checks depend on rows
        // alone.
        DynamicObject param = flow.getDynamicObjectCollection("entryentity").addNew();
        param.set("paramkey", "isShowPurlistBeforePublish");
        param.set("paramvalue", "true");
        SaveServiceHelper.save(new DynamicObject[] {flow});
        assertTrue(s.isShowComponent("src_purlistf7"));
        assertFalse(s.isShowComponent("src_purlist_item"));
        param.set("paramvalue", "false");
        SaveServiceHelper.save(new DynamicObject[] {flow});

        // rows of another supplier and other document types do not count
        comp("src_purlist_item", 60, 1, "itementity", new Object[] {"itemproject", 1L, "itemsupplier", 31L});
        save("src_purlistf7", 61, "project", 1L, "supplier", 31L);
        save("src_biddoctplf7", 62, "project", 1L, "packfiletype", "1");
        assertFalse(s.isShowComponent("src_purlist_item"));
        assertFalse(s.isShowComponent("src_purlistf7"));
        assertFalse(s.isShowComponent("tnd_biddoc_query"));

        // Rows for the user's supplier 30 and a bid document of the SYN_DOC type make all three
        // components show.
        comp("src_purlist_item", 63, 1, "itementity", new Object[] {"itemproject", 1L, "itemsupplier", 30L});
        save("src_purlistf7", 64, "project", 1L, "supplier", 30L);
        save("src_biddoctplf7", 65, "project", 1L, "packfiletype", BidDocTypeEnums.SYN_DOC.getValue());
        assertTrue(s.isShowComponent("src_purlist_item"));
        assertTrue(s.isShowComponent("src_purlistf7"));
        assertTrue(s.isShowComponent("tnd_biddoc_query"));
    }

    /** Every operation is cancelled with the licence message, and nothing behind the check runs. */
    static void assertRefusedByLicence(PdsCompTplServiceImpl s, String entity) {
        save(entity, 1, "billno", "B1");
        save(entity, 2, "billno", "B1");
        FormView v = open(entity, 1L);
        for (String op : List.of("save", "submit", "audit", "calculate")) {
            BeforeDoOperationEventArgs e = run(s, v, op);
            assertTrue(e.isCancel());
            // The expected message is taken from the same feature check under licenseMsg, so the
            // test follows whatever that check reports.
            assertEquals(FeatureCheckUtil.checkTndFeature().get("licenseMsg"), e.getCancelMessage());
        }
        assertEquals("B1", v.getModel().getValue("billno"));
        assertTrue(v.getInvokedOperations().isEmpty());
    }

    @Test
    void quoteBillOperationsRefusedByLicence() {
        assertRefusedByLicence(new TndQuoteBillCompTplServiceImpl(), "tnd_quotebill");
    }

    @Test
    void quoteBillHidesComponentsWithoutRowsAndOpensUnderTnd() {
        // Without component records, both item components are hidden while tnd_biddoc_query shows.
        // An entry with no rows still hides them; one row, even an empty one, shows them.
        save("tnd_quotebill", 5);
        TndQuoteBillCompTplServiceImpl s = init(new TndQuoteBillCompTplServiceImpl(), open("tnd_quotebill", 5L));
        assertFalse(s.isShowComponent("src_purlist_item"));
        assertFalse(s.isShowComponent("src_itemsupplier"));
        assertTrue(s.isShowComponent("tnd_biddoc_query"));
        comp("src_purlist_item", 70, 5, "itementity");
        comp("src_itemsupplier", 71, 5, "entryentity");
        assertFalse(s.isShowComponent("src_purlist_item"));
        assertFalse(s.isShowComponent("src_itemsupplier"));
        comp("src_purlist_item", 70, 5, "itementity", new Object[] {"itemsupplier", 0L});
        comp("src_itemsupplier", 71, 5, "entryentity", new Object[0]);
        assertTrue(s.isShowComponent("src_purlist_item"));
        assertTrue(s.isShowComponent("src_itemsupplier"));

        // The show parameter takes its form id from the component key, its pk from record 71 found
        // through the bill, the given page id, and app tnd.
        BillShowParameter p = s.getShowParam("src_itemsupplier", "page1");
        assertEquals(List.of("src_itemsupplier", 71L, "page1", "tnd"),
                List.of(p.getFormId(), p.getPkId(), p.getPageId(), p.getAppId()));
    }

    @Test
    void tenderBillOperationsRefusedByLicence() {
        assertRefusedByLicence(new TndTenderBillCompTplServiceImpl(), "tnd_tenderbill");
    }

    @Test
    void tenderBillHidesOnlyListedComponentsWithEmptyData() {
        // The tender bill's template lists src_itemsupplier, and its attach-component list is
        // empty. src_itemsupplier shows while no record exists, is hidden once its record has no
        // rows, and shows again with one row. The unlisted src_purlist_item stays shown even when
        // empty.
        save("tnd_tenderbill", 8, "tplentry", new Object[][] {{"compkey", "src_itemsupplier"}});
        TndTenderBillCompTplServiceImpl s = init(new TndTenderBillCompTplServiceImpl(), open("tnd_tenderbill", 8L));
        assertTrue(s.getAttachCompKeyList().isEmpty());
        assertTrue(s.isShowComponent("src_itemsupplier"));
        comp("src_purlist_item", 80, 8, "itementity");
        comp("src_itemsupplier", 81, 8, "entryentity");
        assertTrue(s.isShowComponent("src_purlist_item"));
        assertFalse(s.isShowComponent("src_itemsupplier"));
        comp("src_itemsupplier", 81, 8, "entryentity", new Object[0]);
        assertTrue(s.isShowComponent("src_itemsupplier"));

        // Save is carried to src_itemsupplier but not to src_biddoc_src.
        assertFalse(s.isDoCompOperation("save", "src_biddoc_src", true));
        assertTrue(s.isDoCompOperation("save", "src_itemsupplier", true));
        BillShowParameter p = s.getShowParam("src_itemsupplier", "page1");
        assertEquals(List.of(81L, "tnd"), List.of(p.getPkId(), p.getAppId()));
    }
}
