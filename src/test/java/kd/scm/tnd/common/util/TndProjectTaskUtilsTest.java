/*
 * Tests how TndProjectTaskUtils routes a supplier's project task to a screen. A competing,
 * unfinished quote bill on a project of a hall-type source opens the bidding hall in a new tab.
 * Other tasks open a filtered list or the bill itself, and a missing or forbidden bill only raises
 * a tip. setUp builds three projects, each on a different source type, and each test saves the
 * bills it needs before calling open.
 */
package kd.scm.tnd.common.util;

import static kd.scm.tnd.common.util.TndProjectTaskUtils.getProjectQFilter;
import static kd.scm.tnd.common.util.TndProjectTaskUtils.getTodoTaskMap;
import static kd.scm.tnd.common.util.TndProjectTaskUtils.isOpenVieHall;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ListShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

class TndProjectTaskUtilsTest extends StoreData {

    private FormView view;

    @BeforeEach
    void setUp() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("src_project");
        view = new FormView(p);
        ids("bos_org", 501, 502);
        save("pds_sourcetype", 40, "number", SourceTypeEnums.VIE.getValue());
        save("pds_sourcetype", 41, "number", SourceTypeEnums.ELECTRONIC_AUCTION.getValue());
        save("pds_sourcetype", 42, "number", "1");
        for (int i = 0; i < 3; i++) {
            // Projects 10, 11 and 12 get source types 40 (VIE), 41 (electronic auction) and 42
            // (number "1"); only the first two let a quote bill open the hall.
            save("src_project", 10 + i, "sourcetype", 40 + i);
        }
        save("bd_supplier", 101, "name", "S1");
        for (String e : new String[] {"tnd_quotebill", "tnd_supencryptdetail", "tnd_payment", "tnd_aptitude"}) {
            // Grants the permission item on org 501 only, so a bill of org 502 fails the view
            // permission check in otherTasksOpenListsOrTheBill.
            PermissionServiceHelper.grant(900, 501, e, "47150e89000000ac");
        }
    }

    /**
     * Status, compete and finish are the three flags isOpenVieHall checks, and turns and vieturns
     * reappear in the hall's custom params.
     */
    private static void quote(long id, long project, String status, String compete, String finish) {
        save("tnd_quotebill", id, "project", project, "supplier", 101, "org", 501, "billstatus", status,
                "iscompete", compete, "isfinish", finish, "turns", "1", "vieturns", "2");
    }

    /**
     * Returns the last form the view was asked to show, or null when openProjectTask showed
     * nothing and only left a tip.
     */
    private FormShowParameter open(String entity, long id, String biztype) {
        TndProjectTaskUtils.openProjectTask(view, "cb", entity, id, biztype);
        List<FormShowParameter> shown = view.getShownForms();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    void competingQuoteBillOpensTheHall() {
        quote(2, 10, "B", "1", "0");
        FormShowParameter p = open("tnd_quotebill", 2, "");
        assertEquals(List.of("tnd_vie_online", ShowType.MainNewTabPage, "tnd_project_task", ""),
                List.of(p.getFormId(), p.getShowType(), p.getCloseCallBack().getActionId(), p.getPageId()));
        assertEquals(Map.of("projectid", 10L, "billid", 2L, "supplierid", 101L, "suppliername", "S1", "turns", "1",
                "vieturns", "2"), p.getCustomParams());
        // Once a page id is pooled under the key built from project 10 and bill 2, reopening the
        // same task reuses that page instead of an empty page id.
        PdsObjectPools.put(PdsCommonUtils.getPageIdKey(view, "tnd_quotebill", "10_2"), "page1");
        assertEquals("page1", open("tnd_quotebill", 2, "").getPageId());
    }

    @Test
    void otherTasksOpenListsOrTheBill() {
        save("tnd_aptitude", 1, "org", 502);
        // Bill 99 was never saved, and bill 1 belongs to org 502, which has no permission; both
        // show nothing and leave the two tips asserted next, in that order.
        assertNull(open("tnd_aptitude", 99, ""));
        assertNull(open("tnd_aptitude", 1, ""));
        assertEquals(List.of("采购方已撤销此单据，请刷新后再试。", "无“资格预审单”的查看权限，请联系管理员。"), view.getTipNotifications());
        save("tnd_supencryptdetail", 5, "project", 10, "org", 501);
        ListShowParameter list = (ListShowParameter) open("tnd_supencryptdetail", 5, "");
        // The list is filtered by the detail's project, so the id 5 passed in becomes project =
        // 10.
        assertEquals("tnd_supencryptdetail(project = 10)", list.getBillFormId() + list.getListFilter());
        save("tnd_payment", 6, "org", 501);
        list = (ListShowParameter) open("tnd_payment", 6, "biztype");
        // A payment opened with a biztype shows its list with no filter.
        assertEquals("tnd_paymentnull", list.getBillFormId() + list.getListFilter());
        quote(3, 10, "B", "1", "1");
        // Quote 3 is finished, so the quote bill itself opens in edit status instead of the hall.
        BillShowParameter bill = (BillShowParameter) open("tnd_quotebill", 3, "");
        assertEquals(List.of("tnd_quotebill", 3L, BillOperationStatus.EDIT), List.of(bill.getFormId(), bill.getPkId(), bill.getStatus()));
    }

    @Test
    void hallOnlyForCompetingBiddingQuotes() {
        quote(2, 10, "B", "1", "0");
        quote(3, 11, "B", "1", "0");
        assertTrue(isOpenVieHall("tnd_quotebill", 2));
        assertTrue(isOpenVieHall("tnd_quotebill", 3));
        assertFalse(isOpenVieHall("tnd_tenderbill", 2));
        quote(4, 12, "B", "1", "0");
        // Each of quotes 4 to 7 fails one condition: project 12's source type, status A, iscompete
        // "0" or isfinish "1".
        quote(5, 10, "A", "1", "0");
        quote(6, 10, "B", "0", "0");
        quote(7, 10, "B", "1", "1");
        for (long id = 4; id <= 7; id++) {
            assertFalse(isOpenVieHall("tnd_quotebill", id));
        }
    }

    @Test
    void todoTasksOpSetAndProjectFilter() {
        // For the repeated key a, the first value 1 is kept, not 3; a string holding a single pair
        // yields an empty map.
        assertEquals(Map.of("a", 1L, "b", 2L), getTodoTaskMap("a|1,b|2,a|3"));
        assertEquals(Map.of(), getTodoTaskMap("a|1"));
        assertEquals(Set.of("tnd_apply", "tnd_inviteletter", "tnd_payment", "tnd_question", "tnd_tenderbill", "tnd_quotebill",
                "tnd_winnotice", "tnd_supencryptdetail", "tnd_aptitude"), TndProjectTaskUtils.getProjetTaskOpSet());
        save("tnd_supencryptdetail", 5, "project", 10);
        assertEquals("(project = 10)", getProjectQFilter("5").toString());
        // An id with no saved detail gives a filter on project 0; the id is accepted both as a
        // string and as a long.
        assertEquals("(project = 0)", getProjectQFilter(99L).toString());
    }
}
