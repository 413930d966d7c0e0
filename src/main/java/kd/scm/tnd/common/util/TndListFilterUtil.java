/*
 * Builds project lists and yes/no checks for tender list pages by querying bid-opening supplier
 * rows and supplier invitation rows for the suppliers linked to the current user. Each query
 * narrows on a supplier field that SupplierUtil picks from the configured supplier type. A
 * node-status helper uses these checks to set whether a project counts as confirmed. A separate
 * helper turns an agent control-type parameter into an optional filter.
 */
package kd.scm.tnd.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * @description 招标列表过滤公共函数
 */
public class TndListFilterUtil {

    /**
     * 已确认的邀请供应商项目
     * @return 项目id集合
     */
    public static List<Long> getProjectByIsConfirm() {
        // Confirmed here also covers rows flagged as purchasing agent, as set up in
        // getProjectByInviteSup.
        return getProjectByInviteSup(Boolean.TRUE);
    }

    /**
     * 未确认的邀请供应商项目
     * @return 项目id集合
     */
    public static List<Long> getProjectByUnConfirm() {
        return getProjectByInviteSup(Boolean.FALSE);
    }

    /**
     * 邀请供应商项目
     * @return 项目id集合
     */
    public static List<Long> getProjectByInviteSup(Boolean isConfirm) {
        // isConfirm is unboxed on the next line, so it must not be null.
        QFilter qfilter = null;
        if (!isConfirm) {
        	// An unconfirmed row must be both unconfirmed and not a purchasing-agent row.
        	qfilter = new QFilter("isconfirm", "=", false).and("ispuragent", "=", false);
        } else {
        	// A row counts as confirmed if it is confirmed or is a purchasing-agent row.
        	qfilter = new QFilter("isconfirm", "=", true).or("ispuragent", "=", true);
        }
        List<Long> supIdsList = PdsCommonUtils.getSupplierByUserOfBizPartner();

        String supType = SupplierUtil.getSupType(null);
        String filterSupPro = SupplierUtil.getSupProBySupType(supType);//根据过滤设置，获取过滤字段
        qfilter.and(filterSupPro, "in", supIdsList);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", "billid", qfilter.toArray());
        // This condition is added after the bid-opening query has already run, so only the
        // supplier invitation query is limited to manually selected suppliers. Both queries share
        // the confirmation and supplier conditions.
        qfilter.and("ismanualselect", "=", Boolean.TRUE);
        DynamicObjectCollection inviteRows = QueryServiceHelper.query("src_supplierinvite", "billid", qfilter.toArray());
        rows.addAll(inviteRows);
        // A project found in both queries, or in several rows, appears once. For example, billids
        // 7, 7 and 9 give [7, 9].
        return rows.stream().map(e -> e.getLong("billid")).distinct().collect(Collectors.toList());
    }
    
    /**
     * 已确认的邀请供应商项目
     * @return 项目id及标段集合
     */
    public static DynamicObjectCollection getDynamicObjectByIsConfirm() {
        // Only confirmed rows are kept, with no purchasing-agent alternative. The rows are
        // returned as they are, so a project appears once per matching package row.
        QFilter filter = new QFilter("isconfirm", "=", Boolean.TRUE);
        List<Long> supIdsList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        String supType = SupplierUtil.getSupType(null);
        String filterSupPro = SupplierUtil.getSupProBySupType(supType);//根据过滤设置，获取过滤字段
        filter.and(filterSupPro, "in", supIdsList);
        return QueryServiceHelper.query("src_bidopensupplier", "billid,package", new QFilter[] { filter });
    }

    /**
     * Overload of isConfirm: yes if any bid-opening row of this project is confirmed for one of
     * the current user's suppliers.
     */
    public static boolean isConfirm(long projectId) {
        QFilter filter = new QFilter("billid", "=", projectId).and("isconfirm", "=", Boolean.TRUE);
        List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        String supType = SupplierUtil.getSupType(null);
        String filterSupPro = SupplierUtil.getSupProBySupType(supType);//根据过滤设置，获取过滤字段
        filter.and(filterSupPro, "in", supplierList);
        return QueryServiceHelper.exists("src_bidopensupplier", new QFilter[]{filter});
    }

    /**
     * 设置节点可参与节点的状态
     */
    public static void isConfirm(DynamicObject projectObj, SrcNodeStatusContext context) {
        long sourceFlowId = projectObj.getLong("srctypeid.id");   //寻源流程id
        // Reads the manual-supplier-selection switch for the project's sourcing flow, with false
        // as the default.
        Object extParamVal = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isManualSelectSupplier", false, projectObj.getLong("id"));
        boolean isManualSelectSupplier = ExtParameterUtils.convertToBoolen(extParamVal);
        if (isManualSelectSupplier) {
            // With manual selection the node is treated as confirmed without any query. Otherwise
            // it depends on a confirmed bid-opening row.
            context.setConfirm(true);
        } else {
            context.setConfirm(isConfirm(projectObj.getLong("id")));
        }
    }

    /**
     * 招标系统设置过滤
     *
     * @param controlType 采控类型参数
     * @return 过滤
     */
    public static QFilter getAgengFilter(String controlType) {
        // A null argument falls back to the stored agent control type parameter, or "1" when that
        // parameter is empty.
        if (null == controlType) {
            controlType = PdsCommonUtils.object2String(ParamUtil.getParamObj("0DUM2+6E41IA", "agentcontroltype"), "1");
        }
        QFilter agentFilter = null;
        // Only "2" and "3" produce a filter. Any other value, including the default "1", returns
        // null, so callers must handle a null filter.
        if ("2".equals(controlType)) {
        	agentFilter = new QFilter("ispuragent", "=", "0");
        } else if ("3".equals(controlType)) {
        	agentFilter = new QFilter("origin", "!=", "1");
        }
        return agentFilter;
    }

}
