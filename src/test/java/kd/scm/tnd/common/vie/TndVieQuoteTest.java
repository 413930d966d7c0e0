/*
 * Tests quote handling in the bidding hall. verifyQuote checks the selected rows and fills the
 * context's verify flag and message. commitQuote saves src_vie_detailf7 records and updates the
 * bill, refreshRank fills ranks and optimal values, and initRedisCache fills the quote cache. Each
 * check call opens a fresh hall, so earlier edits do not leak between cases. Expected messages are
 * compared as exact texts, including the row references they name.
 */
package kd.scm.tnd.common.vie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.Store;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.EntryGrid;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/** Bidding-hall quotes: verify, submit with added time, ranking and the quote cache. */
class TndVieQuoteTest extends VieTestSupport {

    /**
     * Takes alternating field names and values and sets each on the one row.
     */
    void edit(int row, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            view.getModel().setValue((String) values[i], values[i + 1], row);
        }
    }

    /** Selects the rows and verifies, as the screen's submit does. */
    PdsVieContext verify(int... rows) {
        ((EntryGrid) view.getControl("entryentity")).selectRows(rows, 0);
        PdsVieContext ctx = TndVieFactory.createVieContext(view);
        TndVieFacade.verifyQuote(ctx);
        return ctx;
    }

    PdsVieContext submit(int... rows) {
        PdsVieContext ctx = verify(rows);
        // A failed verification leaves the store untouched.
        if (ctx.isVerify()) {
            TndVieFacade.commitQuote(ctx);
        }
        return ctx;
    }

    /** The message of verifying the first row of a newly opened hall, edited with the values. */
    String check(Object... values) {
        openHall();
        edit(0, values);
        return verify(0).getMessage();
    }

    /**
     * Joins the string form of each field with |, so a single assert compares several fields.
     */
    static String fields(DynamicObject obj, String... names) {
        return Stream.of(names).map(obj::getString).collect(Collectors.joining("|"));
    }

    /**
     * End time of the first turn row of the saved bill, in milliseconds.
     */
    static long endTime() {
        return ((Date) bill().getDynamicObjectCollection("turnsentity").get(0).get("endtime")).getTime();
    }

    @Test
    void verifyJob() {
        quote(701L, 11L, 301L, "taxprice", 100);
        openHall();
        // Nothing was edited since opening, so no selected row changed and the no-change message
        // appears.
        assertEquals("您没有选中报价数据，或选中的报价数据无变化，不需要提交。", verify(0).getMessage());
        edit(0, "taxprice", 90, "taxamount", 900);
        PdsVieContext ctx = verify(0);
        assertTrue(ctx.isVerify());
        assertEquals("", ctx.getMessage());
        // The local values equal the quote because no other currency is set, and the row is marked
        // changed and dated; the unselected row stays unchanged.
        assertEquals("90.00|900.00|true", fields(hallRow(0), "loctaxprice", "loctaxamount", "ischanged"));
        assertNotNull(hallRow(0).get("quotedate"));
        assertFalse(hallRow(1).getBoolean("ischanged"));
    }

    @Test
    void submitTypes() {
        // Discarded row 602 (isdiscarded2) cannot verify; with submittype 1 an empty selection
        // still verifies and marks only row 0.
        row(602L, 302L, "isdiscarded2", true);
        openHall();
        edit(0, "taxprice", 90);
        edit(1, "taxprice", 80);
        assertFalse(verify(1).isVerify());
        view.getModel().setValue("submittype", "1");
        assertTrue(verify().isVerify());
        assertEquals("true|false", hallRow(0).getString("ischanged") + "|" + hallRow(1).getString("ischanged"));
        row(602L, 302L);
        openHall();
        edit(0, "taxprice", 90);
        edit(1, "taxprice", 80);
        // With submittype 3, only row 1 is marked changed, although both rows were edited and
        // selected.
        view.getModel().setValue("submittype", "3");
        verify(1, 0);
        assertEquals("false|true", hallRow(0).getString("ischanged") + "|" + hallRow(1).getString("ischanged"));
    }

    @Test
    void mustInput() {
        // Tax type 1 needs the tax price, so an untaxed price alone fails. Tax type 2 needs the
        // untaxed price, decisiontype 2 switches to amounts, and several missing fields join into
        // one message.
        assertEquals("M301含税单价必须不为0。", check("price", 80));
        setBill("taxtype", "2");
        assertEquals("M301未税单价必须不为0。", check("taxprice", 90));
        setBill("decisiontype", "2");
        assertEquals("M301未税金额必须不为0。", check("price", 80));
        setBill("taxtype", "1");
        assertEquals("M301含税金额必须不为0。M301税率不能为空。M301报价币别不能为空。", check("taxprice", 90, "taxitem", null, "currency", null));
    }

    @Test
    void exchangeRateAndLimitPrice() {
        setBill("tendency", "1");
        // Tendency 1 allows only lowering, so 130 exceeds the limit of 120. A quote in another
        // currency needs an exchange rate; with rate 7 the local 18 × 7 = 126 still exceeds the
        // limit and is stored as loctaxprice.
        assertEquals("当前报价趋势为只允许降价，报价不能高于最高限价：M301(130.00/120.00)", check("taxprice", 130));
        assertEquals("请请联系采购方维护汇率：USD→CNY。", check("taxprice", 10, "currency", 2L));
        save("bd_exrate", 1L, "orgcur", 2L, "cur", 1L, "excval", 7);
        assertEquals("当前报价趋势为只允许降价，报价不能高于最高限价：M301(126.00/120.00)", check("taxprice", 18, "currency", 2L));
        assertEquals("126.00", hallRow(0).getString("loctaxprice"));
        setBill("tendency", "2");
        // Tendency 2 allows only raising, so 110 is under 120; tendency 3 skips the limit check.
        assertEquals("当前报价趋势为只允许加价，报价不能低于最低限价：M301(110.00/120.00)", check("taxprice", 110));
        setBill("tendency", "3");
        assertEquals("", check("taxprice", 130));
    }

    @Test
    void tendencyAndOptimal() {
        setBill("tendency", "1");
        quote(701L, 11L, 301L, "taxprice", 100);
        quote(702L, 12L, 301L, "taxprice", 95);
        // 105 is above both the own previous 100 and the best 95. 95, equal to the best, is still
        // rejected, and 94 passes. Under vietype B and raising, 99 is below both the own 100 and
        // the best 100.
        assertEquals("本轮报价应低于或等于前一轮报价：M301(105.00/100.00)\n本轮报价需要低于最优报价：第1行(105.00/95.00)",
                check("taxprice", 105));
        assertEquals("本轮报价需要低于最优报价：第1行(95.00/95.00)", check("taxprice", 95));
        assertEquals("", check("taxprice", 94));
        setBill("tendency", "2", "vietype", "B");
        assertEquals("本轮报价应高于或等于前一轮报价：M301(99.00/100.00)\n本轮报价需要高于最优报价：第1行(99.00/100.00)",
                check("taxprice", 99, "maxtaxprice", 0));
    }

    @Test
    void regionMultipleAndDiscard() {
        setBill("isregioncontrol", "1");
        row(601L, 301L, "viefrom", 10, "vieto", 20, "isquote", true);
        // Region bounds 10 and 20 are exclusive. With ismultiple, 17.125 is not a multiple of 5
        // and is shown rounded as 17.13, while 15 is a multiple.
        assertEquals("第1行含税单价（10.0000）应大于10.0000。\n", check("taxprice", 10));
        assertEquals("第1行含税单价（20.0000）应小于20.0000。\n", check("taxprice", 20));
        setBill("ismultiple", true, "reducepct", 5);
        assertEquals("以下分录未按调价幅度(5.00)的整数倍进行报价，请修改：\n第1行(17.13)", check("taxprice", 17.125));
        assertEquals("", check("taxprice", 15));
        row(601L, 301L, "vieto", 20, "isquote", true);
        // Without viefrom only the upper bound applies, so 5 passes.
        assertEquals("", check("taxprice", 5));
        setBill("decisiontype", "2");
        // Under decisiontype 2 the multiple check uses the amount 151, not the price 15.
        assertEquals("以下分录未按调价幅度(5.00)的整数倍进行报价，请修改：\n第1行(151.00)", check("taxprice", 15, "taxamount", 151));
        setBill("isdiscarded", true);
        // A row already quoted (isquote) cannot be discarded.
        assertEquals("第1行 已报价，不允许再弃标的。\n", check("isdiscarded", true));
    }

    @Test
    void pausedOrEndedTurn() {
        String message = "该项目已被采购方暂停/结束，不能再提交报价了。";
        setBill("turn.turnsbidstatus", "C");
        // A paused turn and a turn whose end time has passed give the same message.
        assertEquals(message, check("taxprice", 90));
        setBill("turn.turnsbidstatus", "B", "turn.endtime", new Date(System.currentTimeMillis() - 1000));
        assertEquals(message, check("taxprice", 90));
    }

    @Test
    void submitJob() {
        quote(701L, 11L, 301L, "taxprice", 100);
        openHall();
        assertEquals(4, hallRow(0).getInt("restofbidcount2"));
        edit(0, "taxprice", 90, "taxamount", 900);
        edit(1, "taxprice", 80);
        assertEquals("您的2个报价数据提交成功，对应行号：1,2。", submit(0, 1).getMessage());
        List<DynamicObject> quotes = Store.all("src_vie_detailf7");
        assertEquals("100|11|301|200|601|90|900.00|1|1|1|VIE01|2|3|bd_supplier|quoted", fields(quotes.get(1), "project.id",
                "supplier.id", "purlist.id", "package.id", "srcentryid", "taxprice", "loctaxamount", "currency.id", "loccurr.id",
                "turns", "vieturns", "bidcount", "restofbidcount", "suppliertype", "entrystatus"));
        assertEquals("302|1|4", fields(quotes.get(2), "purlist.id", "bidcount", "restofbidcount"));
        assertEquals("90|false|3", fields(hallRow(0), "lasttaxprice", "ischanged", "restofbidcount2"));
        // The bill's supplier entry gets commitflag 1, and a second submit without edits adds
        // nothing, leaving three records.
        assertEquals("11|1", fields(bill().getDynamicObjectCollection("supentry").get(0), "supplier.id", "commitflag"));
        assertEquals("您没有选中报价数据，或选中的报价数据无变化，不需要提交。", submit(0, 1).getMessage());
        assertEquals(3, Store.all("src_vie_detailf7").size());
    }

    @Test
    void bidCounts() {
        // With bidcount 2, the new quote is supplier 11's third in turn 1 (701, 702 and itself;
        // 703 is supplier 12's and 704 is from turn 0). So bidcount is 3 and restofbidcount is
        // floored at 0.
        setBill("bidcount", 2);
        quote(701L, 11L, 301L);
        quote(702L, 11L, 301L);
        quote(703L, 12L, 301L);
        quote(704L, 11L, 301L, "turns", "0");
        openHall();
        edit(0, "taxprice", 90);
        submit(0);
        assertEquals("3|0", fields(Store.all("src_vie_detailf7").get(4), "bidcount", "restofbidcount"));
    }

    @Test
    void failureInsideCommitRollsBack() {
        openHall();
        edit(0, "taxprice", 90);
        PdsVieContext ctx = verify(0);
        ctx.getVieBillObj().set("id", 999L); // the bill is gone when the quotes are saved: recording the commit fails
        assertThrows(KDBizException.class, () -> TndVieFacade.commitQuote(ctx));
        // No quote record survives the failed commit.
        assertTrue(Store.all("src_vie_detailf7").isEmpty());
    }

    @Test
    void addedTime() {
        // Submitting about 10 minutes before the end, inside the 15-minute range, pushes the end
        // back 3 minutes (180 000 ms), so rest time is about 600 + 180 = 780 seconds. With the
        // range cut to 5 minutes, the next submit adds nothing.
        setBill("addtimerange", 15, "addtime", 3);
        long end = endTime();
        openHall();
        edit(0, "taxprice", 90);
        submit(0);
        assertEquals(end + 180_000L, endTime());
        long rest = view.getModel().getDataEntity().getLong("restoftime");
        assertTrue(rest > 770 && rest <= 780, "rest " + rest);
        setBill("addtimerange", 5);
        edit(0, "taxprice", 80);
        submit(0);
        assertEquals(end + 180_000L, endTime());
    }

    @Test
    void rankingJob() {
        save("src_package", 201L);
        PdsVieContext ctx = openHall();
        edit(1, "rank", 7);
        quote(702L, 12L, 301L, "taxprice", 95, "taxamount", 950, "loctaxprice", 95);
        TndVieFacade.refreshRank(ctx);
        assertEquals("0|95|12", fields(hallRow(0), "rank", "optimaltaxprice", "optimalsupplier.id"));
        assertEquals("7|0", fields(hallRow(1), "rank", "optimaltaxprice"));
        quote(701L, 11L, 301L, "taxprice", 100, "taxamount", 1000);
        quote(703L, 11L, 301L, "taxprice", 90, "taxamount", 900, "amount", 800, "loctaxprice", 90);
        quote(704L, 11L, 302L, "package", 201L, "taxprice", 50, "taxamount", 500, "loctaxprice", 50);
        quote(705L, 12L, 302L, "package", 201L, "taxprice", 40, "taxamount", 400, "loctaxprice", 40);
        TndVieFacade.refreshRank(ctx);
        String[] names = {"rank", "pkgrank", "pkgamount", "pkgtaxamount", "prorank", "proamount", "protaxamount", "optimaltaxprice",
            "optimalsupplier.id"};
        assertEquals("1|1|800|900|2|800|1400|90|11", fields(hallRow(0), names));
        assertEquals("2|2|0|500|2|800|1400|40|12", fields(hallRow(1), names));
        setBill("vietype", "B");
        // Under vietype B the higher price wins, which reverses every rank, makes 95 by supplier
        // 12 and 50 by supplier 11 the optimal quotes, and gives prorank 1.
        TndVieFacade.refreshRank(TndVieFactory.createVieContext(view));
        assertEquals("2|2|800|900|1|800|1400|95|12", fields(hallRow(0), names));
        assertEquals("1|1|0|500|1|800|1400|50|11", fields(hallRow(1), names));
    }

    @Test
    void quoteCacheJob() {
        quote(701L, 11L, 301L, "taxprice", 90);
        quote(702L, 12L, 301L, "taxprice", 95);
        PdsVieContext ctx = TndVieFactory.createVieContext(open(11L, "1"));
        // Until the tech scheme is set to 2, initialization leaves the cache empty. Scheme 2 fills
        // it keyed line|supplier, ranking 90 before 95, and clears the allow flag so a second call
        // adds nothing.
        PdsVieHelper.allowInitializeRedisCache(ctx, "1");
        Map<String, Map<String, Object>> cache = PdsVieHelper.getQuoteCache(100L);
        cache.clear();
        TndVieFacade.initRedisCache(ctx);
        assertTrue(cache.isEmpty());
        ctx.setVieTechScheme("2");
        TndVieFacade.initRedisCache(ctx);
        assertEquals("1|2", cache.get("301|11").get("rank") + "|" + cache.get("301|12").get("rank"));
        assertFalse(PdsVieHelper.isInitializeRedisCache(ctx));
        cache.clear();
        TndVieFacade.initRedisCache(ctx);
        assertTrue(cache.isEmpty());
    }
}
