/*
 * Records a supplier's confirmation or refusal of a tender invitation letter and writes that
 * decision back to the project's related records. The public confirm and refuse entry points each
 * run inside one required transaction. They save the letter first, then update the supplier
 * invitation document and the bid-opening supplier rows for the letter's project, then the
 * notice-supplier document named by the letter's billid. Every write-back changes only entry rows
 * whose supplier id equals the letter's supplier. Two query helpers report which projects have a
 * letter confirmed by one of the current user's suppliers.
 */
package kd.scm.tnd.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * @see 招标邀请函工具类
 */
public class TndInviteLetterUtil {

    /**
     * 招标供应商确认投标邀请函
     *
     * @param inviteLetterid 邀请函id
     */
    public static void confirmInvite(Object inviteLetterid) {
        // TX.required joins an open transaction or starts one, so the letter save and all
        // write-backs commit or roll back together.
        try (TXHandle txHandle = TX.required()) {
            try {
                doConfirmInvite(inviteLetterid);
            } catch (Exception e) {
                // Any failure marks the whole transaction for rollback, so no partial confirmation
                // stays saved. It is rethrown as a KDBizException carrying the stack trace text.
                txHandle.markRollback();
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            }
        }
    }

    private static void doConfirmInvite(Object inviteLetterid) {
        // The id may be any object whose toString is a long, such as a Long or the string "123". A
        // non-numeric value throws here and rolls the transaction back.
        DynamicObject inviteLetter = BusinessDataServiceHelper.loadSingle(Long.parseLong(inviteLetterid.toString()), "tnd_inviteletter");
        inviteLetter.set("cfmstatus", ConfirmStatusEnum.CONFIRM.getVal());
        inviteLetter.set("cfmdate", new Date());
        // Confirming clears any refuse note left from an earlier refusal.
        inviteLetter.set("refusenote", "");
        inviteLetter.set("supplierip", PdsCommonUtils.getLoginIp());
        SaveServiceHelper.save(new DynamicObject[]{inviteLetter});
        long projectId = SrmCommonUtil.getPkValue(inviteLetter.getDynamicObject("project"));
        long supplierId = SrmCommonUtil.getPkValue(inviteLetter.getDynamicObject("supplier"));
        // A letter whose project reference has a primary key of zero or less is not tied to a
        // project, so the invitation write-backs are skipped. The notice-supplier update below
        // still runs.
        if (projectId > 0) {
            rewriteToInviteSupplier(projectId, true, false, "", supplierId);
        }
        // The letter's billid is used as the id of the pds_noticesupplier document.
        updateNoticeSupplier(inviteLetter.getLong("billid"), ConfirmStatusEnum.CONFIRM.getVal(), supplierId);
    }

    /**
     * 拒绝投标邀请函
     *
     * @param inviteLetterid 邀请函id
     * @param refuseNote     拒绝原因
     */
    public static void refuseInvite(Object inviteLetterid, String refuseNote) {
        // Same transaction and rollback handling as confirmInvite.
        try (TXHandle txHandle = TX.required()) {
            try {
                doRefuseInvite(inviteLetterid, refuseNote);
            } catch (Exception e) {
                txHandle.markRollback();
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            }
        }
    }

    private static void doRefuseInvite(Object inviteLetterid, String refuseNote) {
        DynamicObject inviteLetter = BusinessDataServiceHelper.loadSingle(Long.parseLong(inviteLetterid.toString()), "tnd_inviteletter");
        inviteLetter.set("cfmstatus", ConfirmStatusEnum.REJECT.getVal());
        inviteLetter.set("cfmdate", new Date());
        // The refuse note is stored both on the letter and, through rewriteToInviteSupplier, as
        // the abandon reason.
        inviteLetter.set("refusenote", refuseNote);
        inviteLetter.set("supplierip", PdsCommonUtils.getLoginIp());
        SaveServiceHelper.save(new DynamicObject[]{inviteLetter});
        long projectId = SrmCommonUtil.getPkValue(inviteLetter.getDynamicObject("project"));
        long supplierId = SrmCommonUtil.getPkValue(inviteLetter.getDynamicObject("supplier"));
        if (projectId > 0) {
            // A refusal is written back as not confirmed and abandoned, with the note as the
            // reason.
            rewriteToInviteSupplier(projectId, false, true, refuseNote, supplierId);
        }
        updateNoticeSupplier(inviteLetter.getLong("billid"), ConfirmStatusEnum.REJECT.getVal(), supplierId);
    }

    /**
     * 更新邀请供应商的确认信息
     *
     * @param projectId 项目id
     * @param isconfirm      是否确认
     */
    private static void rewriteToInviteSupplier(long projectId, boolean isconfirm, boolean isabandon, String abandonreason, long supplierId) {
        String selectFields = "entrysupplier.suppliertype,entrysupplier.supplier,isconfirm,isabandon,abandonreason";
        // The parent id is compared as a string built from the project id.
        QFilter filter = new QFilter("parentid", "=", String.valueOf(projectId));
        // Only the fields named in selectFields are loaded, and only those are set before the
        // save.
        DynamicObject inviteSupplier = BusinessDataServiceHelper.loadSingle("src_supplier_invite", selectFields, new QFilter[]{filter});
        if (inviteSupplier != null) {
            DynamicObjectCollection supplierEntryColl = inviteSupplier.getDynamicObjectCollection("entrysupplier");
            for (DynamicObject supplierEntry : supplierEntryColl) {
                long entrySupplierId = SrmCommonUtil.getPkValue(supplierEntry.getDynamicObject("supplier"));
                // Matching is by supplier primary key, so every entry row for the same supplier is
                // updated. If no row matches, the document is still saved unchanged.
                if (entrySupplierId == supplierId) {
                    supplierEntry.set("isconfirm", isconfirm);
                    supplierEntry.set("isabandon", isabandon);
                    supplierEntry.set("abandonreason", abandonreason);
                }
            }
            SaveServiceHelper.save(new DynamicObject[]{inviteSupplier});
        }
        // Runs even when no invitation document exists, so the bid-opening supplier rows are
        // updated either way.
        updateInviteSupplier(projectId, isconfirm, isabandon, abandonreason, supplierId);
    }

    /**
     * 回写更新通知供应商
     *
     * @param noticeSupplierId 通知供应商单据id
     * @param cfmstatus      确认状态
     */
    private static void updateNoticeSupplier(long noticeSupplierId, String cfmstatus, long supplierId) {
        String selectFields = "supplierentry.suppliertype,supplierentry.supplier,supplierentry.cfmstatus";
        // If no document has this id, loadSingle gives null and nothing is saved.
        QFilter filter = new QFilter("id", "=", noticeSupplierId);
        DynamicObject noticesup = BusinessDataServiceHelper.loadSingle("pds_noticesupplier", selectFields, new QFilter[]{filter});
        if (noticesup != null) {
            DynamicObjectCollection supplierentryCols = noticesup.getDynamicObjectCollection("supplierentry");
            for (DynamicObject supplierentry : supplierentryCols) {
                long entrySupplierId = SrmCommonUtil.getPkValue(supplierentry.getDynamicObject("supplier"));
                if (entrySupplierId == supplierId) {
                    supplierentry.set("cfmstatus", cfmstatus);
                }
            }
            SaveServiceHelper.save(new DynamicObject[]{noticesup});
        }
    }

    /**
     * 回写更新开标记录表中供应商是否确认
     *
     * @param projectId 项目id
     * @param isconfirm      是否确认
     */
    private static void updateInviteSupplier(long projectId, boolean isconfirm, boolean isabandon, String abandonreason, long supplierId) {
        String selectFields = "suppliertype,supplier,isconfirm,isabandon,abandonreason";
        // A row matches if its entry parent id, compared as a string, equals the project, or its
        // billid equals the project id.
        QFilter filter = new QFilter("entryparentid", "=", String.valueOf(projectId));
        filter.or("billid", "=", projectId);
        DynamicObject[] supplierCompDatas = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields, new QFilter[]{filter});
        if ((supplierCompDatas != null) && (supplierCompDatas.length > 0)) {
            List<DynamicObject> updateSupplier = new ArrayList<>();
            for (int i = 0; i < supplierCompDatas.length; i++) {
                DynamicObject supplierObject = supplierCompDatas[i];
                long entrySupplierId = SrmCommonUtil.getPkValue(supplierObject.getDynamicObject("supplier"));
                if (entrySupplierId == supplierId) {
                    supplierObject.set("isconfirm", isconfirm);
                    supplierObject.set("isabandon", isabandon);
                    supplierObject.set("abandonreason", abandonreason);
                    updateSupplier.add(supplierObject);
                }
            }
            // Only matched rows are saved. When the supplier has no bid-opening row, no save call
            // is made.
            if (updateSupplier != null && updateSupplier.size() > 0) {
                SaveServiceHelper.save(updateSupplier.toArray(new DynamicObject[updateSupplier.size()]));
            }
        }
    }

    /**
     * 获取我的项目列表已确认的项目过滤
     *
     * @return 项目id
     */
    public static List<Long> getProjectByConfirmInviteLetter() {
        // Collects the projects that have a confirmed letter from any supplier linked to the
        // current user's business partner.
        QFilter inviteFilter = new QFilter("cfmstatus", "=", ConfirmStatusEnum.CONFIRM.getVal());
        List<Long> supIdsList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
        // The supplier field path depends on the supplier type parameter. When it is null, empty
        // or "bd_supplier", letters are filtered on "supplier" itself. Any other value filters on
        // "supplier.supplier".
        if (!(null == supplierType || "".equals(supplierType) || "bd_supplier".equals(supplierType.toString()))) {
            inviteFilter.and("supplier.supplier", "in", supIdsList);
        } else {
            inviteFilter.and("supplier", "in", supIdsList);
        }
        DynamicObjectCollection cols = QueryServiceHelper.query("tnd_inviteletter", "project", new QFilter[]{inviteFilter});
        // Returns the project id of each matched letter row.
        return DynamicObjectUtil.col2ListId(cols, "project");
    }

    /**
     * Tells whether the given project has at least one confirmed letter from one of the current
     * user's suppliers. The supplier field to filter on comes from SupplierUtil, based on the
     * supplier type.
     */
    public static boolean isInviteLetterConfirm(long projectId) {
        QFilter inviteFilter = new QFilter("project", "=", projectId).and("cfmstatus", "=", ConfirmStatusEnum.CONFIRM.getVal());
        List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        String supType = SupplierUtil.getSupType(null);
        String supFilterPro = SupplierUtil.getSupProBySupType(supType);
        inviteFilter.and(supFilterPro, "in", supplierList);

        return QueryServiceHelper.exists("tnd_inviteletter", new QFilter[]{inviteFilter});
    }
}
