/*
 * Supports the supplier's project task list. It parses the packed to-do count string, decides how
 * to open a task's bill and opens it. openProjectTask checks that the bill still exists and that
 * the user can view it before opening anything. It then chooses between the live bidding hall, a
 * list page and an edit form, and every form it opens reports back through a close callback with
 * action id "tnd_project_task". Its helpers supply the auction check, the project filter for
 * encryption-detail lists and the set of task entity ids.
 */
package kd.scm.tnd.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.CheckPermission4OrgUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndProjectTaskUtils {

    /***
     * 获取代办任务的map
     * @param todoTaskStr  任务字符串
     * @return  待办任务map(待办类型编号，数量)
     */
    public static Map<String, Long> getTodoTaskMap(String todoTaskStr) {
        // The input is a comma-separated list of "type|count" pairs. For example, "a|3,b|5" gives
        // {a=3, b=5}.
        Map<String, Long> todoTaskMap = new HashMap<>();
        // Strings of five characters or fewer give an empty map. A null string throws.
        if (todoTaskStr.length() > 5) {
            String[] todoTasks = todoTaskStr.split("\\,");
            for (String todoTask : todoTasks) {
                String[] myTasks = todoTask.split("\\|");
                // With duplicate types, putIfAbsent keeps the first count. A pair without "|" or
                // with a non-numeric count throws.
                todoTaskMap.putIfAbsent(myTasks[0], Long.parseLong(myTasks[1]));
            }
        }
        return todoTaskMap;
    }

    /**
     * @param entityName    单据标识
     * @param biztype       业务类型
     */
    public static void openProjectTask(IFormView view, String callbackClassName, String entityName, long billId, String biztype) {
        // A zero id or a missing entity name means there is nothing to open, so the method returns
        // without a message.
        if (billId == 0 || null == entityName) {
            return;
        }
        // The bill may have been withdrawn since the list was loaded, so the user is told to
        // refresh instead of getting a failed open.
        if (!QueryServiceHelper.exists(entityName, billId)) {
            view.showTipNotification(ResManager.loadKDString("采购方已撤销此单据，请刷新后再试。", "TndProjectTaskUtils_1", "scm-tnd-common"));
            return;
        }
        //校验当前用户对该单据所属组织的查看权限
        boolean isPermission = CheckPermission4OrgUtils.checkPermission4Org(entityName, String.valueOf(billId), "47150e89000000ac", "0DUMFA=HL9S1");
        if (!isPermission) {
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityName);
            // The message names the entity by its display name in the current locale.
            view.showTipNotification(String.format(ResManager.loadKDString("无“%1$s”的查看权限，请联系管理员。", "TndProjectTaskUtils_0", "scm-tnd-common"), mainEntityType.getDisplayName().getLocaleValue()));
            return;
        }
        // Submitted, unfinished bidding or auction quotations open in the live bidding hall
        // instead of the bill form.
        if (isOpenVieHall(entityName, billId)) { //打开竞价大厅
            Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(billId);
            // If no quote map is returned, nothing is opened and no message is shown.
            if (paraMap != null) {
                String projectId = paraMap.get("projectid").toString();
                String vieturns = paraMap.get("vieturns").toString();
                // The page-pool key is built from the project id and bidding round, for example
                // "1001_2". It looks up the page id stored under that key. An empty string is
                // passed when none is stored.
                String targetPageId = PdsCommonUtils.object2String(PdsObjectPools.getInstance(PdsCommonUtils.getPageIdKey(view, "tnd_quotebill", projectId + '_' + vieturns)), "");
                OpenFormUtils.openDynamicPage(view, "tnd_vie_online", ShowType.MainNewTabPage, paraMap, new CloseCallBack(callbackClassName, "tnd_project_task"), targetPageId);
            }
        } else {
            // Either a biztype value of "biztype" or the encryption-detail entity leads to a list
            // page instead of a single bill.
            if ("biztype".equals(biztype) || "tnd_supencryptdetail".equals(entityName)) {
                if ("tnd_supencryptdetail".equals(entityName)) {
                    // The encryption-detail list is limited to the project of the given detail
                    // row.
                    OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, null, getProjectQFilter(billId), new CloseCallBack(callbackClassName, "tnd_project_task"));
                } else {
                    OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, null, null, new CloseCallBack(callbackClassName, "tnd_project_task"));
                }
            } else {
                // Any other task opens its bill in edit status.
                OpenFormUtils.openBillPage(view, entityName, billId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, new CloseCallBack(callbackClassName, "tnd_project_task"));
            }
        }
    }

    /**
     * 判断是否竞价的待办，竞价大厅打开
     *
     * @param entityName 单据标识
     * @param billId     单据id
     * @return true or false
     */
    public static boolean isOpenVieHall(String entityName, long billId) {
        // Only quotation bills can open the hall. entityName must not be null.
        if (!entityName.equals("tnd_quotebill")) { // 非报价单
            return false;
        }
        Set<String> sourcetypeSet = SourceTypeEnums.getValues(new String[]{SourceTypeEnums.VIE.getValue(), SourceTypeEnums.ELECTRONIC_AUCTION.getValue()});
        // The quote bill must belong to a bidding or electronic-auction project, be submitted, be
        // marked for competition and not yet be finished.
        QFilter qFilter = new QFilter("id", "=", billId)
                .and("project.sourcetype.number", "in", sourcetypeSet)
                .and("billstatus", "=", BillStatusEnum.SUBMIT.getVal())
                .and("iscompete", "=", "1")
                .and("isfinish", "=", "0");
        return QueryServiceHelper.exists(entityName, qFilter.toArray());
    }

    public static Set<String> getProjetTaskOpSet() {
        // A new set is built on each call, so callers may change the returned set.
        Set<String> taskOpSet = new HashSet<>(8);
        taskOpSet.add("tnd_apply");
        taskOpSet.add("tnd_inviteletter");
        taskOpSet.add("tnd_payment");
        taskOpSet.add("tnd_question");
        taskOpSet.add("tnd_tenderbill");
        taskOpSet.add("tnd_quotebill");
        taskOpSet.add("tnd_winnotice");
        taskOpSet.add("tnd_supencryptdetail");
        taskOpSet.add("tnd_aptitude");
        return taskOpSet;
    }

    public static QFilter getProjectQFilter(Object entryId) {
        // Finds the project of the encryption-detail row with this id.
        QFilter qFilter = new QFilter("id", "=", PdsCommonUtils.object2Long(entryId));
        DynamicObject row = QueryServiceHelper.queryOne("tnd_supencryptdetail", "project.id", qFilter.toArray());
        // If no row matches, the project id is 0 and the filter becomes project = 0.
        long projectId = null == row ? 0 : row.getLong("project.id");
        return new QFilter("project", "=", projectId);
    }
}
