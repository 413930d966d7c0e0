/*
 * Tests invitation-letter confirmation and refusal and the project lookups built on confirmed
 * letters. confirmInvite and refuseInvite write the status, date, note and login IP onto the
 * letter, then mirror the confirm/abandon flags onto the project's invited-supplier row and
 * bid-opening rows and the status onto the notice row. Only rows for the letter's own supplier and
 * project change. The lookups count only letters whose supplier belongs to the current user.
 */
package kd.scm.tnd.common.util;

import static kd.scm.tnd.common.util.TndInviteLetterUtil.getProjectByConfirmInviteLetter;
import static kd.scm.tnd.common.util.TndInviteLetterUtil.isInviteLetterConfirm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.Store;
import kd.bos.exception.KDBizException;
import kd.scm.common.util.ParamUtil;

class TndInviteLetterUtilTest extends StoreData {

    /**
     * Status written by confirmInvite; NO below is the one refuseInvite writes.
     */
    private static final String OK = "B";
    private static final String NO = "C";

    @BeforeEach
    void setUp() {
        // The user's suppliers are 101 and 105; 102 belongs to nobody, and notice 50 has rows for
        // 101 and 102.
        mySuppliers(101, 105);
        save("bd_supplier", 102);
        ids("src_project", 10, 11, 12, 13, 14);
        save("pds_noticesupplier", 50, "supplierentry", new Object[][] {{"supplier", 101}, {"supplier", 102}});
    }

    /**
     * Confirm flag, abandon flag and reason as one list, so each check is a single assertEquals.
     */
    private static List<Object> flags(DynamicObject r) {
        return List.of(r.getBoolean("isconfirm"), r.getBoolean("isabandon"), r.getString("abandonreason"));
    }

    private static String notice(int row) {
        return Store.load("pds_noticesupplier", 50).getDynamicObjectCollection("supplierentry").get(row).getString("cfmstatus");
    }

    @Test
    void confirmAndRefuseWriteBack() {
        // The invited row for 101 starts abandoned with reason x, so confirming must clear it.
        // Bid-opening rows 70 (by billid) and 71 (by entryparentid) match; 72 has another supplier
        // and 73 another project.
        save("tnd_inviteletter", 1, "project", 10, "supplier", 101, "billid", 50);
        save("src_supplier_invite", 60, "parentid", "10", "entrysupplier", new Object[][] {
            {"supplier", 101, "isabandon", true, "abandonreason", "x"}, {"supplier", 102}});
        save("src_bidopensupplier", 70, "billid", 10, "supplier", 101);
        save("src_bidopensupplier", 71, "entryparentid", "10", "supplier", 101);
        save("src_bidopensupplier", 72, "billid", 10, "supplier", 102);
        save("src_bidopensupplier", 73, "billid", 11, "supplier", 101);
        TndInviteLetterUtil.confirmInvite(1L);
        check(OK, List.of(true, false, ""));
        // The letter id is also accepted as a string.
        TndInviteLetterUtil.refuseInvite("1", "busy");
        check(NO, List.of(false, true, "busy"));
    }

    /**
     * The supplier IP is the login IP that StoreData sets.
     */
    private void check(String status, List<Object> flags) {
        DynamicObject letter = Store.load("tnd_inviteletter", 1);
        assertEquals(status, letter.getString("cfmstatus"));
        assertNotNull(letter.get("cfmdate"));
        assertEquals(flags.get(2), letter.getString("refusenote"));
        assertEquals("127.0.0.1", letter.getString("supplierip"));
        DynamicObjectCollection invited = Store.load("src_supplier_invite", 60).getDynamicObjectCollection("entrysupplier");
        for (DynamicObject r : List.of(invited.get(0), Store.load("src_bidopensupplier", 70), Store.load("src_bidopensupplier", 71))) {
            assertEquals(flags, flags(r));
        }
        for (DynamicObject r : List.of(invited.get(1), Store.load("src_bidopensupplier", 72), Store.load("src_bidopensupplier", 73))) {
            assertEquals(List.of(false, false, ""), flags(r));
        }
        assertEquals(List.of(status, ""), List.of(notice(0), notice(1)));
    }

    @Test
    void letterWithoutProjectAndFailures() {
        // A letter without a project still updates its notice row, here row 1 for supplier 102.
        save("tnd_inviteletter", 2, "supplier", 102, "billid", 50);
        TndInviteLetterUtil.confirmInvite(2);
        assertEquals(List.of("", OK), List.of(notice(0), notice(1)));
        // project 11 has no invited suppliers: the refusal still lands on the letter and the bid opening
        save("tnd_inviteletter", 3, "project", 11, "supplier", 101, "billid", 50);
        save("src_bidopensupplier", 73, "billid", 11, "supplier", 101);
        TndInviteLetterUtil.refuseInvite(3, "x");
        assertEquals(NO, Store.load("tnd_inviteletter", 3).getString("cfmstatus"));
        assertEquals(List.of(false, true, "x"), flags(Store.load("src_bidopensupplier", 73)));
        // An unknown letter id is refused with KDBizException.
        assertThrows(KDBizException.class, () -> TndInviteLetterUtil.confirmInvite(99));
    }

    @Test
    void projectsTheUsersSuppliersConfirmed() {
        // Only confirmed letters of the user's suppliers count: projects 10 and 11. Project 12's
        // supplier is not the user's, and 13 was refused.
        save("tnd_inviteletter", 1, "project", 10, "supplier", 101, "cfmstatus", OK);
        save("tnd_inviteletter", 2, "project", 11, "supplier", 105, "cfmstatus", OK);
        save("tnd_inviteletter", 3, "project", 12, "supplier", 102, "cfmstatus", OK);
        save("tnd_inviteletter", 4, "project", 13, "supplier", 101, "cfmstatus", NO);
        assertEquals(List.of(10L, 11L), getProjectByConfirmInviteLetter());
        assertTrue(isInviteLetterConfirm(10));
        assertFalse(isInviteLetterConfirm(12));
        assertFalse(isInviteLetterConfirm(13));
        // another supplier kind: the letter's supplier 110 stands for the user's supplier 101
        save("bd_supplier", 110, "supplier", 101);
        save("tnd_inviteletter", 5, "project", 14, "supplier", 110, "cfmstatus", OK);
        // With suppliertype set to srm_supplier, letter suppliers are matched through their
        // supplier field, so only project 14 counts and 10 no longer does.
        ParamUtil.setParamObj("0DUM2+6E41IA", "suppliertype", "srm_supplier");
        assertEquals(List.of(14L), getProjectByConfirmInviteLetter());
        assertTrue(isInviteLetterConfirm(14));
        assertFalse(isInviteLetterConfirm(10));
    }
}
