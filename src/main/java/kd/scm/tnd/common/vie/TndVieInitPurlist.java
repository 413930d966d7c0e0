/*
 * Loads the purchase-list rows a supplier may quote into entryentity. process starts from a filter
 * on project, supplier and turn, removes ended list lines, and can narrow the list to lines the
 * supplier bid on. It also drops packages the supplier gave up and keeps only bill type 2. The
 * filter then goes to PdsVieHelper.loadVieEntryData against src_purlistf7, with the fields from
 * setExcFields left out.
 */
package kd.scm.tnd.common.vie;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 
 * 初始化招标采购清单，过滤供应商投包
 *
 */
public class TndVieInitPurlist implements ITndVieInitStatic {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        QFilter purlistFilter = getBaseFilter(context);
        Set<Long> purListEndIds = PdsPurlistUtils.getPurilstEndIds(context.getProjectId());
        // The not-in condition is added only when ended lines exist.
        if (purListEndIds.size() > 0) {
            purlistFilter.and("purlist", "not in", purListEndIds);

        }

        // 开关打开，过滤出投标范围之内的商品行
        if (context.getVieBillObj().getBoolean("isviepublish")) {

            // With isviepublish set, the supplier's quote bills for this turn give parent ids, and
            // their src_purlistcomptpl rows give ids; the list is then limited to billid in those
            // ids.
            DynamicObjectCollection billRows = QueryServiceHelper.query(
                    "tnd_quotebill", "id", getBaseFilter(context).toArray());
            Set<String> parentIds = billRows.stream().map(e -> e.getString("id"))
                    .collect(Collectors.toSet());

            QFilter compFilter = new QFilter("parentid", "in", parentIds);

            DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistcomptpl",
                    "id", compFilter.toArray());
            Set<Long> billIds = rows.stream().map(e -> e.getLong("id"))
                    .collect(Collectors.toSet());

            purlistFilter.and("billid", "in", billIds);

        }

        // 按分包招标时，过滤已放弃分包下的清单
        if (Objects.equals("2", context.getVieBillObj().getString("managetype"))) {

            // For managetype 2, only the packages this supplier discarded at bid opening for the
            // project are excluded; the condition is skipped when there are none.
            QFilter supFilter = new QFilter("billid", "=", context.getProjectId());
            supFilter.and("supplier", "=", context.getSupplierId());
            supFilter.and("isdiscard", "=", Boolean.TRUE);
            DynamicObjectCollection cols = QueryServiceHelper.query(
                    "src_bidopensupplier", "package", supFilter.toArray());
            Set<Long> packageIds = cols.stream().map(e -> e.getLong("package"))
                    .collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(packageIds)) {
                purlistFilter.and("package", "not in", packageIds);
            }

        }

        // 只取采购清单
        purlistFilter.and("billtype", "=", "2");

        BizLog.log("###TndVieInitPurlist builderFilter:" + purlistFilter.toString());
        IDataModel model = context.getView().getModel();
        model.beginInit();
        PdsVieHelper.loadVieEntryData(context,
                context.getView(),
                "src_purlistf7",
                purlistFilter,
                setExcFields(),
                "entryentity");
        model.endInit();
        BizLog.log("###TndVieInitPurlist loadVieEntryData finish");
    }

    /**
     * A new filter is returned on each call, so the quote-bill query gets only these three
     * conditions and none of those added to purlistFilter.
     */
    private QFilter getBaseFilter(PdsVieContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("supplier", "=", context.getSupplierId());
        qfilter.and("turns", "=", context.getTurns());
        return qfilter;
    }

    /**
     * 不需要初始化此字段值的字段
     */
    protected Set<String> setExcFields() {
        // The last* columns, local-currency amounts and quote date listed here are the fields
        // TndVieInitLastQuote.setEntryValue fills from the previous quote; rank, the optimal
        // values, note and package name are also kept out of the load.
        Set<String> excFields = new HashSet<>(16);
        excFields.add("rank");
        excFields.add("optimalprice");
        excFields.add("optimaltaxprice");
        excFields.add("optimalamount");
        excFields.add("optimaltaxamount");
        excFields.add("optimalsupplier");

        excFields.add("lastvieratio");
        excFields.add("lastviediffer");
        excFields.add("lastprice");
        excFields.add("lasttaxprice");
        excFields.add("lasttaxitem");
        excFields.add("lastcurrency");
        excFields.add("lastispresent");
        excFields.add("lastisdiscarded");

        excFields.add("locprice");
        excFields.add("loctaxprice");
        excFields.add("locamount");
        excFields.add("loctaxamount");
        excFields.add("note");
        excFields.add("quotedate");
        excFields.add("packagename");
        return excFields;
    }
}
