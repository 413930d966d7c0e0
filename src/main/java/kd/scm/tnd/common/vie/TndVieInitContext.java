/*
 * Builds the PdsVieContext for the online bidding form from the form's custom parameters and the
 * project's bid bill, including its reduce rules, pattern, org and currency. It then settles the
 * current turn and bid status and reads the counters from the form data. The purchase-list scope
 * comes from the bill or the system parameter, and the notify flag from the system parameter. It
 * ends with the bid count rules from the source flow configuration and with the field-mapper and
 * property-type metadata.
 */
package kd.scm.tnd.common.vie;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.BizLog;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 
 * 初始化竞价上下文
 */
public class TndVieInitContext implements ITndVieInitContext {

    private static final long serialVersionUID = 1L;

    @Override
    public PdsVieContext createVieContext(IFormView view) {
        BizLog.log("### PdsVieContext createVieContext start");
        // A context instance is taken from PdsVieHelper and then filled field by field; the view
        // must be set first, because later steps read parameters and data through
        // context.getView().
        PdsVieContext context = PdsVieHelper.getContextInstance();
        BizLog.log("### PdsVieContext PdsVieContext start:" + context);
        context.setView(view);
        Map<String, Object> paraMap = context.getView().getFormShowParameter().getCustomParams();

        context.setProjectId(PdsCommonUtils.object2Long(paraMap.get("projectid")));
        context.setBillId(PdsCommonUtils.object2Long(paraMap.get("billid")));
        context.setSupplierId(
                PdsCommonUtils.object2Long(paraMap.get("supplierid")));
        context.setSupplierName(String.valueOf(paraMap.get("suppliername")));
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
        context.setVieBillObj(vieBillObj);

        context.setReduceType(vieBillObj.getString("reducetype"));
        context.setReducePct(vieBillObj.getBigDecimal("reducepct"));
        String viePattern = vieBillObj.getString("viepattern");
        // A blank viepattern falls back to "1".
        context.setViePattern(StringUtils.isBlank(viePattern) ? "1" : viePattern);
        context.setBidName(context.getVieBillObj().getString("bidname"));

        context.setOrgId(context.getVieBillObj().getLong("org.id"));
        context.setLocCurrencyId(context.getVieBillObj().getLong("currency.id"));

        // String.valueOf turns an absent parameter into the text "null", which is then compared
        // and stored like any other turn value.
        String turns = String.valueOf(paraMap.get("turns"));
        context.setTurns(turns);

        DynamicObject vieTurnsObj = PdsVieHelper
                .getLastVieTurnsObj(context.getVieBillObj(), turns);
        // A record for the requested turn supplies both vieturns and that turn's bid status.
        if (vieTurnsObj != null) {
            context.setVieturns(vieTurnsObj.getString("vieturns"));
            context.setBidStatus(vieTurnsObj.getString("turnsbidstatus"));
        } else {
            DynamicObject lastVieTurnsObj = PdsVieHelper
                    .getLastVieTurnsObj(context.getVieBillObj(), null);

            // If the latest turn record belongs to another turn, the status becomes EVALUATING and
            // vieturns stays unset; for example, requesting turns 2 when the last record has turns
            // 3. Otherwise the first turn VIE01 is assumed with the bill's own status, which
            // becomes BEENEXAMINED when blank.
            if (null != lastVieTurnsObj && !turns.equals(lastVieTurnsObj.getString("turns"))) {
                context.setBidStatus(SrcVieStatusEnums.EVALUATING.getValue());
            } else {
                context.setVieturns(VieTurnsEnums.VIE01.getValue());
                String bidStatus = context.getVieBillObj().getString("bidstatus");
                if (StringUtils.isBlank(bidStatus)) {
                    context.setBidStatus(SrcVieStatusEnums.BEENEXAMINED.getValue());
                } else {
                    context.setBidStatus(bidStatus);
                }
            }
        }
        context.setVieTechScheme("1");
        // The refresh counters, the auto-save counter and the submit type come from the form's own
        // data entity, not from the parameters.
        context.setSrcRefreshTimes(context.getView().getModel().getDataEntity().getInt("srcrefreshtimes"));
        context.setTndRefreshTimes(context.getView().getModel().getDataEntity().getInt("tndrefreshtimes"));
        context.setAutoSaveTimes(context.getView().getModel().getDataEntity().getInt("autosavetimes"));
        context.setSubmitType(context.getView().getModel().getDataEntity().getString("submittype"));
        // 获取招标采购清单的范围
        Object vie_purlist = vieBillObj.get("vie_purlist");

        // 单据未设置时，取招投标参数
        if (StringUtils.isBlank(vie_purlist)) {
            // The bill value is used first, then the system parameter, and "3" when both are
            // missing; a non-blank bill value is never overridden.
            vie_purlist = ParamUtil.getParamObj("0DUM2+6E41IA", "vie_purlist");
        }

        if (!Objects.isNull(vie_purlist)) {
            context.setVie_purlist(vie_purlist.toString());
        } else {
            context.setVie_purlist("3");
        }

        // 取报价给供应商参数
        boolean isNotifySupplier = PdsCommonUtils
                .object2Boolean(ParamUtil.getParamObj("0DUM2+6E41IA", "isnotify")); // 报价给供应商
        context.setNotifySupplier(isNotifySupplier);

        // Both helpers read srctype from the bid bill, so they must run after setVieBillObj.
        setBidCountByTurns(context);
        setBidCountType(context);

        // These are the properties mapped from src_vie_detailf7 to src_purlistf7;
        // TndVieInitLastQuote copies them from the previous quote into each entry row.
        List<String> extProperties = PdsCommonUtils
                .getPropertiesFromFieldMapper("src_vie_detailf7", "src_purlistf7");
        context.setExtProperties(extProperties);

        Map<String, String> proTypeMap = PdsMetadataUtil
                .getProTypeMap("tnd_vie_online", true);
        context.setProTypeMap(proTypeMap);
        BizLog.log("### PdsVieContext createVieContext end:" + context.getTurns());
        return context;
    }

    /**
     * 是否按轮次计数。
     * 
     * @param context
     */
    private void setBidCountByTurns(PdsVieContext context) {
        // Looks up isbidcountbyturns in the pds_flowconfig extension parameters of the bill's
        // source flow, defaulting to true.
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
        boolean isBidCountByTurns = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                sourceFlowId, "isbidcountbyturns", true, SrmCommonUtil.getPkValue(context.getVieBillObj())));
        context.setBidCountByTurns(isBidCountByTurns);
    }

    /**
     * 获取报价计算方式：按项目、包、清单序列<br>
     * 
     * @param context
     */
    private void setBidCountType(PdsVieContext context) {

        long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
        // Both the lookup default and the object2String fallback are "1", so a missing setting
        // means project-level counting.
        String bidCountType = PdsCommonUtils.object2String(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                sourceFlowId, "isbidcounttype", "1", SrmCommonUtil.getPkValue(context.getVieBillObj())), "1");

        // Code 1 maps to project, 2 to package and 3 to purlist; any other code leaves the
        // context's bid count type untouched.
        if ("1".equals(bidCountType)) {
            context.setBidCountType("project");
        } else if ("2".equals(bidCountType)) {
            context.setBidCountType("package");
        } else if ("3".equals(bidCountType)) {
            context.setBidCountType("purlist");
        }
    }

}
