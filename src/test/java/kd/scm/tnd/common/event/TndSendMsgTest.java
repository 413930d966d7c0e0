/*
 * Tests which users each tender message sender targets and which links it builds. Senders take an
 * EntityEvent naming a form, an operation and bill ids as strings, and return maps keyed by those
 * ids. Users are reached through supplier users of a supplier's business partner, project members
 * with business roles, opening-config scorers and org permission grants, all stored through
 * StoreData.
 */
package kd.scm.tnd.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.tnd.common.util.StoreData;

class TndSendMsgTest extends StoreData {

    /**
     * Expected link prefix; the trailing accountId=acc comes from the account StoreData sets.
     */
    private static final String URL = "http://localhost:8080/ierp/?formId=";

    @Test
    void aptitudeToInvitedAndItemSuppliersUsers() {
        // Suppliers 101–104 belong to partners 201–204, and aptitude bills 1–4 each name project
        // 10, org 501 and supplier 100 + i.
        ids("bd_bizpartner", 201, 202, 203, 204);
        ids("bos_user", 401, 402, 403, 404, 406);
        ids("bos_org", 501, 502);
        ids("src_project", 10);
        for (int i = 1; i <= 4; i++) {
            save("bd_supplier", 100 + i, "bizpartner", 200 + i);
            save("tnd_aptitude", i, "project", 10, "supplier", 100 + i, "org", 501);
        }
        // Supplier users: 401, 402 and 403 are under partner 201, with 403 disabled; 404 is an
        // enabled admin of 203; 406 is an enabled non-admin of 202.
        supUser(301, 401, 201, "1", true);
        supUser(302, 402, 201, "1", true);
        supUser(303, 403, 201, "0", false);
        supUser(304, 404, 203, "1", true);
        supUser(306, 406, 202, "1", false);
        // Invitation: supplier 101 designates supplier users 301 and 303; supplier 102 is marked
        // ispuraptitude and designates 306. The item suppliers are 103 and 102.
        save("src_supplier_invite", 60, "parentid", "10", "entrysupplier", new Object[][] {
            {"supplier", 101, "supplieruser", new long[] {301, 303}},
            {"supplier", 102, "ispuraptitude", true, "supplieruser", new long[] {306}}});
        save("src_itemsupplier", 61, "parentid", "10", "entryentity", new Object[][] {{"supplier", new long[] {103, 102}}});
        for (long user : new long[] {401, 404, 406}) {
            PermissionServiceHelper.grant(user, 501, "tnd_aptitude", "47150e89000000ac");
        }
        PermissionServiceHelper.grant(402, 502, "tnd_aptitude", "47150e89000000ac");
        // Bill 4 gets no key at all, while bill 2 maps to an empty list.
        EntityEvent evt = new EntityEvent("tnd_aptitude", "submit", List.of("1", "2", "3", "4"));
        // 401 designated and admin (once), 402 no org, 403 disabled; 104 not invited; 102 as agent only an item supplier
        assertEquals(Map.of("1", List.of(401L), "2", List.of(), "3", List.of(404L)), new TndAptitudeSendMsg().calculateUserIds(evt));
        // With issendmsgagentsupuser set, bill 2 reaches user 406, the non-admin designated for
        // supplier 102.
        ParamUtil.setParamObj("0DUM2+6E41IA", "issendmsgagentsupuser", true);
        assertEquals(List.of(406L), new TndAptitudeSendMsg().calculateUserIds(evt).get("2"));
    }

    /** Project 10 by user 1; members 2 (SYS001), 3 (SYS008), 4 (SYS002), 1 (SYS001); scorers 4, 2. */
    private void project() {
        ids("bos_user", 1, 2, 3, 4);
        save("pds_bizrole", 91, "number", "SYS001");
        save("pds_bizrole", 92, "number", "SYS008");
        save("pds_bizrole", 93, "number", "SYS002");
        save("src_project", 10, "creator", 1);
        save("src_project_man", 20, "parentid", "10", "entryentity", new Object[][] {
            {"bizrole", 91, "bidder", 2}, {"bizrole", 92, "bidder", 3}, {"bizrole", 93, "bidder", 4}, {"bizrole", 91, "bidder", 1}});
        save("src_bidopen_config", 21, "parentid", "10", "entryentity", new Object[][] {{"scorer", new long[] {4, 2}}});
    }

    @Test
    void clarifyGoesToCreatorLeadersAndScorers() {
        project();
        save("src_question", 7, "project", 10);
        TndClarifySendMeg c = new TndClarifySendMeg();
        assertEquals(Map.of("7", List.of(1L, 2L, 4L)), c.calculateUserIds(new EntityEvent("src_question", "submit", List.of("7"))));
        // Submit links to the question itself by pkId, while urgemessage links to the list of
        // question bills.
        assertEquals(Map.of("7", URL + "src_question&pkId=7&accountId=acc"),
                c.buildBillUrl(new EntityEvent("src_question", "submit", List.of("7"))));
        assertEquals(Map.of("7", URL + "bos_list&type=list&billFormId=src_question&accountId=acc"),
                c.buildBillUrl(new EntityEvent("src_question", "urgemessage", List.of("7"))));
    }

    @Test
    void paymentGoesToCreatorAndLeadersOfEveryBill() {
        project();
        save("tnd_payment", 8, "project", 10);
        save("tnd_payment", 9);
        save("src_payment", 6, "project", 10);
        TndPaymentSendMeg p = new TndPaymentSendMeg();
        EntityEvent evt = new EntityEvent("tnd_payment", "submit", List.of("8", "9"));
        assertEquals(Map.of("8", List.of(1L, 2L, 3L), "9", List.of()), p.calculateUserIds(evt));
        assertEquals(Map.of("6", List.of(1L, 2L, 3L)), p.calculateUserIds(new EntityEvent("src_payment", "submit", List.of("6"))));
        // The link for tnd_payment bill 9 is expected to open form src_payment.
        assertEquals(URL + "src_payment&pkId=9&accountId=acc", p.buildBillUrl(evt).get("9"));
    }

    @Test
    void reEnrollGoesToAdminsOfTheSuppliersPartners() {
        ids("bd_bizpartner", 201, 202);
        ids("bos_user", 401, 402, 403, 404);
        save("bd_supplier", 101, "bizpartner", 201);
        save("bd_supplier", 102, "bizpartner", 202);
        supUser(301, 401, 201, "1", true);
        supUser(302, 402, 202, "1", true);
        supUser(303, 403, 202, "0", true);
        supUser(304, 404, 202, "1", false);
        TndReEnrollSendMeg r = new TndReEnrollSendMeg();
        EntityEvent evt = new EntityEvent("tnd_apply", "submit", List.of("5"));
        // Supplier ids come from the event variables, either as a JSON ids list or as a plain id.
        // [101, 102] yields admins 401 and 402, compared as a set, and "102" yields only 402.
        evt.setVariables("{\"ids\":\"[101, 102]\"}");
        assertEquals(Set.of(401L, 402L), new HashSet<>(r.calculateUserIds(evt).get("5")));
        evt.setVariables("102");
        assertEquals(Map.of("5", List.of(402L)), r.calculateUserIds(evt));
        assertEquals(Map.of("5", URL + "tnd_apply&pkId=5&accountId=acc"), r.buildBillUrl(evt));
    }
}
