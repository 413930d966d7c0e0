package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Replacement for the sourcing module's exchange-rate helper. A quote row is in its currency; the
 * purchaser's (local) currency is the row's loccurr. The rate from one to the other is a stored
 * {@code bd_exrate} record (orgcur to cur); the same currency has rate 1.
 */
public class SrcExchangeRateUtils {

    /** A local-currency value of the row (e.g. its max price) in the row's quote currency. */
    public static BigDecimal calcValue(DynamicObject row, String valueField, String precisionField) {
        BigDecimal rate = rate(row);
        BigDecimal value = row.getBigDecimal(valueField);
        return rate.signum() == 0 ? value : value.divide(rate, precision(row, "currency", precisionField), RoundingMode.HALF_UP);
    }

    /** A value of the row in its quote currency, in the local currency. */
    public static BigDecimal calcLocalValue(DynamicObject row, String valueField, String precisionField) {
        return row.getBigDecimal(valueField).multiply(rate(row)).setScale(precision(row, "loccurr", precisionField), RoundingMode.HALF_UP);
    }

    /** Puts the rate and its date on the row; a missing rate is added to the message as the currency pair. */
    public static void getExchangeRate(DynamicObject row, StringBuilder errMsg, Map<String, Object> cache) {
        DynamicObject currency = row.getDynamicObject("currency");
        DynamicObject locCurr = row.getDynamicObject("loccurr");
        if (currency == null || locCurr == null) {
            return;
        }
        String pair = currency.getString("name") + "→" + locCurr.getString("name");
        DynamicObject rate = (DynamicObject) cache.computeIfAbsent(pair, k -> findRate(row));
        if (currency.getLong("id") == locCurr.getLong("id")) {
            row.set("exrate", BigDecimal.ONE);
        } else if (rate == null) {
            if (errMsg.indexOf(pair) < 0) {
                errMsg.append(errMsg.length() > 0 ? "、" : "").append(pair);
            }
        } else {
            row.set("exrate", rate.getBigDecimal("excval"));
            row.set("exratedate", rate.get("effectdate"));
            row.set("exratetable", rate.get("exratetable"));
        }
    }

    private static DynamicObject findRate(DynamicObject row) {
        QFilter filter = new QFilter("orgcur", "=", row.getLong("currency.id")).and("cur", "=", row.getLong("loccurr.id"));
        return QueryServiceHelper.queryOne("bd_exrate", "excval,effectdate,exratetable", filter.toArray());
    }

    private static BigDecimal rate(DynamicObject row) {
        if (row.getLong("currency.id") == row.getLong("loccurr.id") || row.getDynamicObject("loccurr") == null) {
            return BigDecimal.ONE;
        }
        DynamicObject rate = findRate(row);
        return rate != null ? rate.getBigDecimal("excval") : row.getBigDecimal("exrate");
    }

    private static int precision(DynamicObject row, String currencyField, String precisionField) {
        DynamicObject currency = row.getDynamicObject(currencyField);
        return currency == null ? 4 : currency.getInt(precisionField);
    }
}
