package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Replacement for the sourcing module's bidding helper, working on the stored data: the project's
 * bidding bill ({@code src_viebill}, with its turn rows and its suppliers' online and commit
 * state), the quote details ({@code src_vie_detailf7}), the supplier messages
 * ({@code src_viemessage}), and the quote cache (the host's distributed cache, kept in memory).
 */
public class PdsVieHelper {

    private static final Map<Long, String> CACHE_FLAGS = new HashMap<>();
    private static final Map<Long, Map<String, Map<String, Object>>> QUOTE_CACHE = new HashMap<>();

    public static PdsVieContext getContextInstance() {
        return new PdsVieContext();
    }

    public static DynamicObject getVieBillObj(long projectId) {
        return BusinessDataServiceHelper.loadSingle("src_viebill", "id", new QFilter("project", "=", projectId).toArray());
    }

    /** The latest turn row of the bill, of the given tendering turn when one is given. */
    public static DynamicObject getLastVieTurnsObj(DynamicObject vieBill, String turns) {
        DynamicObject last = null;
        for (DynamicObject row : vieBill.getDynamicObjectCollection("turnsentity")) {
            if (turns == null || turns.equals(row.getString("turns"))) {
                last = row;
            }
        }
        return last;
    }

    /** The field a quote is judged by: ratio or difference for those patterns, else the (tax) price or amount. */
    public static String getVieValueField(String viePattern, String taxType, String decisionType) {
        if ("2".equals(viePattern)) {
            return "vieratio";
        }
        if ("3".equals(viePattern)) {
            return "viediffer";
        }
        String field = "2".equals(decisionType) ? "amount" : "price";
        return "2".equals(taxType) ? field : "tax" + field;
    }

    public static String getVieValueField(PdsVieContext context) {
        DynamicObject bill = context.getVieBillObj();
        return getVieValueField(bill.getString("viepattern"), bill.getString("taxtype"), bill.getString("decisiontype"));
    }

    /** The project's quote details (of one supplier when given), latest first. */
    private static List<DynamicObject> loadQuotes(PdsVieContext context, Long supplierId) {
        QFilter filter = new QFilter("project", "=", context.getProjectId());
        if (supplierId != null) {
            filter.and("supplier", "=", supplierId);
        }
        List<DynamicObject> quotes = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load("src_vie_detailf7", "id", filter.toArray())));
        quotes.sort(Comparator.comparingLong((DynamicObject q) -> q.getLong("id")).reversed());
        return quotes;
    }

    /** How many quotes each supplier gave on each purchase list, by "supplier id_purlist id". */
    public static Map<String, Integer> getHasBidCountMapByPurlist(PdsVieContext context) {
        Map<String, Integer> counts = new HashMap<>();
        for (DynamicObject quote : loadQuotes(context, null)) {
            if (!context.isBidCountByTurns() || quote.getString("turns").equals(context.getTurns())) {
                counts.merge(quote.getString("supplier.id") + "_" + quote.getString("purlist.id"), 1, Integer::sum);
            }
        }
        return counts;
    }

    /** Sets each hall row's bids left: the bill's bid count less the supplier's quotes counted by project, package or purchase list. */
    public static void setBidCount(PdsVieContext context) {
        List<DynamicObject> quotes = loadQuotes(context, context.getSupplierId());
        if (context.isBidCountByTurns()) {
            quotes.removeIf(q -> !q.getString("turns").equals(context.getTurns()));
        }
        String by = "package".equals(context.getBidCountType()) ? "package.id" : "purlist".equals(context.getBidCountType()) ? "purlist.id" : null;
        int index = 0;
        for (DynamicObject row : context.getView().getModel().getEntryEntity("entryentity")) {
            long used = quotes.stream().filter(q -> by == null || q.getLong(by) == row.getLong(by)).count();
            context.getView().getModel().setValue("restofbidcount2", Math.max(0, context.getVieBillObj().getInt("bidcount") - used), index++);
        }
    }

    /** The supplier's quotes by purchase list id, latest first. */
    public static Map<String, List<DynamicObject>> getSupplierQuoteMap(PdsVieContext context) {
        Map<String, List<DynamicObject>> map = new LinkedHashMap<>();
        for (DynamicObject quote : loadQuotes(context, context.getSupplierId())) {
            map.computeIfAbsent(quote.getString("purlist.id"), k -> new ArrayList<>()).add(quote);
        }
        return map;
    }

    /** Loads the quote details that rank: of the project, of the current bidding turn when the purchase-list scope is "1". */
    public static void getQuoteDataFromDB(PdsVieContext context) {
        List<DynamicObject> quotes = loadQuotes(context, null);
        if ("1".equals(context.getVie_purlist())) {
            quotes.removeIf(q -> !q.getString("vieturns").equals(context.getVieturns()));
        }
        context.setQuoteData(quotes);
    }

    /** Each supplier's latest quote per purchase list. */
    private static List<DynamicObject> latestQuotes(PdsVieContext context) {
        Map<String, DynamicObject> latest = new LinkedHashMap<>();
        for (DynamicObject quote : context.getQuoteData()) {
            latest.putIfAbsent(rankKey(quote), quote);
        }
        return new ArrayList<>(latest.values());
    }

    private static String rankKey(DynamicObject quote) {
        return quote.getString("purlist.id") + '|' + quote.getString("supplier.id");
    }

    /** Best first: lowest, or highest when the bill's vie type is "B". */
    private static Comparator<BigDecimal> order(PdsVieContext context) {
        Comparator<BigDecimal> asc = Comparator.naturalOrder();
        return "B".equals(context.getVieBillObj().getString("vietype")) ? asc.reversed() : asc;
    }

    /** 1 + how many values are better. */
    private static int rank(BigDecimal value, List<BigDecimal> all, Comparator<BigDecimal> order) {
        return 1 + (int) all.stream().filter(v -> order.compare(v, value) < 0).count();
    }

    /** Each supplier's package and project totals of its latest quotes, and their ranks. */
    public static void calcSumAmountAndRank(PdsVieContext context) {
        List<DynamicObject> latest = latestQuotes(context);
        int total = "2".equals(context.getVieBillObj().getString("taxtype")) ? 0 : 1;
        Comparator<BigDecimal> order = order(context);
        for (String[] scope : new String[][] {{"pkg", "package.id"}, {"pro", "project.id"}}) {
            Map<String, BigDecimal[]> sums = new HashMap<>();
            Function<DynamicObject, String> group = q -> q.getString(scope[1]) + '|' + q.getString("supplier.id");
            for (DynamicObject q : latest) {
                BigDecimal[] sum = sums.computeIfAbsent(group.apply(q), k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                sum[0] = sum[0].add(q.getBigDecimal("amount"));
                sum[1] = sum[1].add(q.getBigDecimal("taxamount"));
            }
            for (DynamicObject q : latest) {
                BigDecimal[] sum = sums.get(group.apply(q));
                List<BigDecimal> rivals = new ArrayList<>();
                sums.forEach((k, v) -> {
                    if (k.startsWith(q.getString(scope[1]) + '|')) {
                        rivals.add(v[total]);
                    }
                });
                Map<String, Object> rankMap = context.getQuoteRank().computeIfAbsent(rankKey(q), k -> new HashMap<>());
                rankMap.put(scope[0] + "rank", rank(sum[total], rivals, order));
                rankMap.put(scope[0] + "amount", sum[0]);
                rankMap.put(scope[0] + "taxamount", sum[1]);
            }
        }
    }

    /** Ranks the latest quotes of each purchase list by the bill's value field, and keeps the best one. */
    public static void rankQuoteData(PdsVieContext context) {
        String field = getVieValueField(context);
        Comparator<BigDecimal> order = order(context);
        List<DynamicObject> latest = latestQuotes(context);
        for (DynamicObject q : latest) {
            List<BigDecimal> rivals = new ArrayList<>();
            DynamicObject best = q;
            for (DynamicObject other : latest) {
                if (other.getLong("purlist.id") == q.getLong("purlist.id")) {
                    rivals.add(other.getBigDecimal(field));
                    best = order.compare(other.getBigDecimal(field), best.getBigDecimal(field)) < 0 ? other : best;
                }
            }
            context.getQuoteRank().computeIfAbsent(rankKey(q), k -> new HashMap<>()).put("rank", rank(q.getBigDecimal(field), rivals, order));
            Map<String, Object> optimal = new HashMap<>();
            optimal.put("optimalquote", best);
            context.getQuoteRank().put(q.getString("purlist.id") + "|optimalquote", optimal);
        }
    }

    /** The bill's turn row the hall is in: the context's turn and bidding turn, else the latest row of its turn. */
    public static DynamicObject currentTurnsRow(DynamicObject vieBill, PdsVieContext context) {
        for (DynamicObject row : vieBill.getDynamicObjectCollection("turnsentity")) {
            if (row.getString("turns").equals(context.getTurns()) && row.getString("vieturns").equals(context.getVieturns())) {
                return row;
            }
        }
        return getLastVieTurnsObj(vieBill, context.getTurns());
    }

    /** Seconds left until the current turn ends, 0 when it has ended or has no end. */
    public static long getRestOfTime(PdsVieContext context) {
        DynamicObject row = currentTurnsRow(context.getVieBillObj(), context);
        Date end = row == null ? null : (Date) row.get("endtime");
        return end == null ? 0 : Math.max(0, (end.getTime() - TimeServiceHelper.now().getTime()) / 1000);
    }

    /** Shows the remaining time on the hall. */
    public static void setRestOfTime(PdsVieContext context) {
        context.getView().getModel().setValue("restoftime", getRestOfTime(context));
    }

    /** Counts one more refresh of the hall. */
    public static void setAutoRefreshTimes(IFormView view, int times) {
        view.getModel().setValue("tndrefreshtimes", times + 1);
    }

    /** The key of the supplier's oldest unread bidding message of the project, "0" when there is none; it is read from now on. */
    public static Object getSupplierVieMessage(PdsVieContext context, long supplierId) {
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("supplier", "=", supplierId).and("isread", "=", Boolean.FALSE);
        DynamicObject[] messages = BusinessDataServiceHelper.load("src_viemessage", "id", filter.toArray());
        if (messages.length == 0) {
            return "0";
        }
        messages[0].set("isread", Boolean.TRUE);
        SaveServiceHelper.save(new DynamicObject[] {messages[0]});
        return messages[0].getPkValue();
    }

    /** The supplier's row of the bidding bill's supplier entry, added when missing; the bill is saved by the caller. */
    private static DynamicObject supplierRow(DynamicObject bill, long supplierId) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("supentry");
        for (DynamicObject row : rows) {
            if (row.getLong("supplier.id") == supplierId) {
                return row;
            }
        }
        DynamicObject row = rows.addNew();
        row.set("supplier", supplierId);
        return row;
    }

    public static void setSupplierOnlineStatus(PdsVieContext context, Date time, boolean isOnline) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(context.getVieBillObj().getPkValue(), "src_viebill");
        DynamicObject row = supplierRow(bill, context.getSupplierId());
        row.set("isonline", isOnline);
        row.set("onlinetime", time);
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    public static void setSupplierCommitData(PdsVieContext context, String commitFlag) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(context.getVieBillObj().getPkValue(), "src_viebill");
        supplierRow(bill, context.getSupplierId()).set("commitflag", commitFlag);
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    /** After added time: the context takes the bill as saved, and the hall shows the new remaining time. */
    public static void refreshAfterAddTime(PdsVieContext context) {
        context.setVieBillObj(BusinessDataServiceHelper.loadSingle(context.getVieBillObj().getPkValue(), "src_viebill"));
        setRestOfTime(context);
    }

    /** Whether the project's quote cache is to be loaded: until it is marked "0". */
    public static boolean isInitializeRedisCache(PdsVieContext context) {
        return !"0".equals(CACHE_FLAGS.get(context.getProjectId()));
    }

    public static void allowInitializeRedisCache(PdsVieContext context, String flag) {
        CACHE_FLAGS.put(context.getProjectId(), flag);
    }

    /** The project's quote cache: ranks by the keys of the context's quote rank. */
    public static Map<String, Map<String, Object>> getQuoteCache(long projectId) {
        return QUOTE_CACHE.computeIfAbsent(projectId, k -> new HashMap<>());
    }

    /** The bidding hall's custom params for a quote bill, null when the bill no longer exists. */
    public static Map<String, Object> getQuoteBillMap(long billId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, "tnd_quotebill");
        if (bill == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("projectid", bill.getLong("project.id"));
        params.put("billid", billId);
        params.put("supplierid", bill.getLong("supplier.id"));
        params.put("suppliername", bill.getString("supplier.name"));
        params.put("turns", bill.getString("turns"));
        params.put("vieturns", bill.getString("vieturns"));
        return params;
    }

    /** Fills the hall's entry with the entity's records that pass the filter: fields of the same name (less the excluded), the record's key as srcentryid. */
    public static void loadVieEntryData(PdsVieContext context, IFormView view, String entityName, QFilter filter,
            Set<String> excludedFields, String entryKey) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        rows.clear();
        for (DynamicObject src : BusinessDataServiceHelper.load(entityName, "id", filter.toArray())) {
            DynamicObject row = rows.addNew();
            for (Property p : row.getDataEntityType().getProperties().values()) {
                if (src.getDataEntityType().getProperties().containsKey(p.getName()) && !"id".equals(p.getName())
                        && !excludedFields.contains(p.getName())) {
                    row.set(p.getName(), src.get(p.getName()));
                }
            }
            row.set("srcentryid", src.getPkValue());
        }
    }

    /** Adds the row to the message when its local value passes the limit the tendency sets (a zero limit is none). */
    public static StringBuilder verifyLimitPrice(StringBuilder sb, String taxType, String tendency, DynamicObject row,
            BigDecimal locPrice, BigDecimal maxPrice, int precision) {
        if (maxPrice.signum() > 0 && ("1".equals(tendency) ? locPrice.compareTo(maxPrice) > 0 : locPrice.compareTo(maxPrice) < 0)) {
            append(sb, row.getString("materialnane"), locPrice, maxPrice, precision);
        }
        return sb;
    }

    /** Adds the row to the message when its price goes against the tendency compared with the earlier price (equal passes). */
    public static StringBuilder verifyTendency(StringBuilder sb, String taxType, String tendency, DynamicObject row,
            BigDecimal hisPrice, BigDecimal price, int precision) {
        return verifyTendency(sb, taxType, tendency, row, hisPrice, price, precision, null, true);
    }

    /** As above against a given price, naming the row by its number when given; equal passes only when allowed. */
    public static StringBuilder verifyTendency(StringBuilder sb, String taxType, String tendency, DynamicObject row,
            BigDecimal hisPrice, BigDecimal price, int precision, String rowNo, boolean isEqualAllowed) {
        int c = price.setScale(precision, RoundingMode.HALF_UP).compareTo(hisPrice.setScale(precision, RoundingMode.HALF_UP));
        if ("1".equals(tendency) ? c > 0 || c == 0 && !isEqualAllowed : c < 0 || c == 0 && !isEqualAllowed) {
            append(sb, rowNo == null ? row.getString("materialnane") : "第" + rowNo + "行", price, hisPrice, precision);
        }
        return sb;
    }

    private static void append(StringBuilder sb, String name, BigDecimal value, BigDecimal bound, int precision) {
        sb.append(sb.length() > 0 ? "；" : "").append(name).append('(').append(value.setScale(precision, RoundingMode.HALF_UP))
                .append('/').append(bound.setScale(precision, RoundingMode.HALF_UP)).append(')');
    }
}
