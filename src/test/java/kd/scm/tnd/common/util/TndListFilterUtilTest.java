/*
 * Tests the list filters that pick projects by whether the current user's suppliers confirmed
 * them, plus the agent filter. Bid-opening and supplier-invite rows are keyed by billid and
 * supplier; a project's node confirmation can also depend on its flow config.
 */
package kd.scm.tnd.common.util;

import static kd.scm.tnd.common.util.TndListFilterUtil.getAgengFilter;
import static kd.scm.tnd.common.util.TndListFilterUtil.isConfirm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;

class TndListFilterUtilTest extends StoreData {

    @BeforeEach
    void setUp() {
        // The user's supplier is 101; 102 is someone else's. Package 81 hangs on bid-opening row
        // 10.
        mySuppliers(101);
        save("bd_supplier", 102);
        ids("src_package", 81);
        save("src_bidopensupplier", 10, "billid", 10, "supplier", 101, "isconfirm", true, "package", 81);
        save("src_bidopensupplier", 11, "billid", 11, "supplier", 101, "ispuragent", true);
        save("src_bidopensupplier", 12, "billid", 12, "supplier", 101);
        save("src_bidopensupplier", 13, "billid", 13, "supplier", 102, "isconfirm", true);
        save("src_supplierinvite", 14, "billid", 14, "supplier", 101, "isconfirm", true, "ismanualselect", true);
        save("src_supplierinvite", 15, "billid", 15, "supplier", 101, "isconfirm", true);
        save("src_supplierinvite", 16, "billid", 16, "supplier", 101, "ismanualselect", true);
        save("src_supplierinvite", 17, "billid", 10, "supplier", 101, "ispuragent", true, "ismanualselect", true);
    }

    @Test
    void projectsOfTheUsersSuppliers() {
        // Confirmed projects are 10 (confirmed), 11 (agent) and 14 (manual and confirmed). 15 is
        // confirmed but not manual, so it is absent, and 17 adds no second 10. Unconfirmed are 12
        // and the manual 16.
        assertEquals(List.of(10L, 11L, 14L), TndListFilterUtil.getProjectByIsConfirm());
        assertEquals(List.of(12L, 16L), TndListFilterUtil.getProjectByUnConfirm());
        // Only bid-opening row 10 is returned as a confirmed row, with its package 81; agent row
        // 11 is not.
        DynamicObjectCollection rows = TndListFilterUtil.getDynamicObjectByIsConfirm();
        assertEquals(1, rows.size());
        assertEquals(List.of(10L, 81L), List.of(rows.get(0).getLong("billid"), rows.get(0).getLong("package")));
        assertTrue(isConfirm(10));
        assertFalse(isConfirm(11));
        assertFalse(isConfirm(13));
    }

    @Test
    void nodeConfirmed() {
        // Under flow 30 with isManualSelectSupplier, project 12 counts as confirmed; without a
        // flow it does not, while project 10 does. Each call overwrites the flag on the shared
        // context.
        save("pds_flowconfig", 30, "entryentity", new Object[][] {{"paramkey", "isManualSelectSupplier", "paramvalue", "true"}});
        SrcNodeStatusContext ctx = new SrcNodeStatusContext();
        isConfirm(obj("src_project", 12, "srctypeid", 30), ctx);
        assertTrue(ctx.isConfirm());
        isConfirm(obj("src_project", 12), ctx);
        assertFalse(ctx.isConfirm());
        isConfirm(obj("src_project", 10), ctx);
        assertTrue(ctx.isConfirm());
    }

    @Test
    void agentFilterByControlType() {
        // Type 2 drops agent rows, type 3 filters origin, and 1 or null gives no filter. With
        // agentcontroltype set to 2, null falls back to that parameter.
        assertEquals("(ispuragent = 0)", getAgengFilter("2").toString());
        assertEquals("(origin != 1)", getAgengFilter("3").toString());
        assertNull(getAgengFilter("1"));
        assertNull(getAgengFilter(null));
        ParamUtil.setParamObj("0DUM2+6E41IA", "agentcontroltype", "2");
        assertEquals("(ispuragent = 0)", getAgengFilter(null).toString());
    }
}
