/*
 * Works out, for each qualification pre-review bill in a business event, which supplier users get
 * the notification. It loads the bills and reads the project from the first row. It builds a map
 * from supplier id to designated supplier-user ids, using the project's invite component and the
 * item-supplier component. For each bill it collects the enabled designated users and the enabled
 * admin users of the supplier's business partner. It then drops any user without the permission on
 * the bill's org. Bills whose supplier is not in the map get no entry in the result.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.MessageUtil;
import kd.scm.pds.common.util.TemplateUtil;

// 资格预审单的通知消息
public class TndAptitudeSendMsg implements IEventServicePlugin {
    private static final Log log = LogFactory.getLog(TndAptitudeSendMsg.class);

    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        // Business keys arrive as strings and are turned into Longs for the "in" filter; a
        // non-numeric key throws NumberFormatException.
        List<String> billIdList = ((EntityEvent) evt).getBusinesskeys();
        List<Long> billIdObjList = new ArrayList<>(billIdList.size());
        for (String billId : billIdList) {
            billIdObjList.add(Long.valueOf(billId));
        }
        Map<String, List<Long>> billIdUserMap = new HashMap<>(billIdList.size());
        QFilter filter = new QFilter("id", "in", billIdObjList);
        DynamicObjectCollection aptObjs = QueryServiceHelper.query("tnd_aptitude",
                "id,project.id,supplier.id,org.id", filter.toArray());
        // No matching bills means an empty map, so nobody is notified.
        if (aptObjs.size() == 0) {
            return billIdUserMap;
        }
        // Only the first row's project is used, so every bill in the batch is matched against that
        // one project's suppliers.
        String projectId = String.valueOf(aptObjs.get(0).getLong("project.id"));
        // Both helpers fill this map. Invite entries keep their user sets in either call order,
        // because the invite helper uses put and the item helper uses putIfAbsent.
        Map<Long, Set<Long>> supplierMap = new HashMap<>(16);
        // 获取邀请供应商信息
        this.getInviteSupplier(projectId, supplierMap);
        // 物料清单供应商清单
        this.getItemSupplier(projectId, supplierMap);
        StringBuilder logSb = new StringBuilder();
        for (DynamicObject aptObj : aptObjs) {
            // An empty map makes every bill skip here, so the result stays empty.
            if (CollectionUtils.isEmpty(supplierMap)) {
                continue;
            }
            Long supId = aptObj.getLong("supplier.id");
            // A supplier found in neither component gives null, and that bill gets no key in the
            // result.
            Set<Long> supUserIds = supplierMap.get(supId);
            if (null == supUserIds) {
                continue;
            }
            Set<Long> bizpartnerIds = new HashSet<>(8);
            Set<Long> specialSupUserIds = new HashSet<>(4);
            bizpartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(supId));
            // The designated ids are copied into a fresh set, which is also passed to the admin
            // lookup below.
            specialSupUserIds.addAll(supUserIds);
            List<Long> userIds = new ArrayList<>(4);
            // Item-only suppliers carry an empty set, so the query is skipped and only partner
            // admins are collected for them.
            if (!specialSupUserIds.isEmpty()) {
                // Only designated supplier-user rows with enable = "1" are kept, each mapped to
                // its platform user id.
                DynamicObjectCollection specialUserDyns = QueryServiceHelper.query("pur_supuser", "id,user",
                        new QFilter[] { new QFilter("id", "in", specialSupUserIds)
                                .and(new QFilter("enable", "=", "1")) });
                for (DynamicObject specialUserDyn : specialUserDyns) {
                    userIds.add(specialUserDyn.getLong("user"));
                }
            }
            userIds.addAll(MessageUtil.getEnableAdminSupUserIdsByBizPartner(bizpartnerIds, specialSupUserIds));
            logSb.append("id:").append(aptObj.getLong("id"));
            logSb.append("->alluser:").append(userIds).append("||");
            // An explicit iterator is used so users can be removed while looping without a
            // ConcurrentModificationException.
            Iterator<Long> iterator = userIds.iterator();
            Long orgId = aptObj.getLong("org.id");
            while (iterator.hasNext()) {
                Long userId = iterator.next();
                // Fetches all orgs where the user holds the given permission item on tnd_aptitude,
                // one lookup per user. For example, users [11, 12] on a bill of org 5, where user
                // 12's orgs are [3], leave [11].
                HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, null, "tnd_aptitude",
                        "47150e89000000ac");
                List<Long> permOrgs = hasPermOrgResult.getHasPermOrgs();
                if (!permOrgs.contains(orgId)) {
                    // 用户无该单据组织的权限时移除
                    iterator.remove();
                }
            }
            billIdUserMap.put(String.valueOf(aptObj.getLong("id")), userIds);
            logSb.append("->supplier user ids: ").append(userIds).append(';');
        }
        // A single log line covers the whole batch, with each bill's users before and after the
        // permission filter.
        log.info(logSb.toString());
        return billIdUserMap;
    }
    /**
     * Each supplier is keyed to the ids of its designated users.
     */
    private void getInviteSupplier(String projectId, Map<Long, Set<Long>> supplierMap) {
        DynamicObject inviteSupplier = TemplateUtil.getComponentData(projectId, "src_project",
                "src_supplier_invite");
        if (Objects.isNull(inviteSupplier)) {
            return;
        }
        boolean isSendMsgAgentSupUser = MessageUtil.isSendMsgAgentSupUser();
        DynamicObjectCollection rows = inviteSupplier.getDynamicObjectCollection("entrysupplier");
        for (DynamicObject row : rows) {
            long supplierId = row.getLong("supplier.id");
            // A row with no supplier gives id 0 and is skipped.
            if (supplierId == 0) {
                continue;
            }
            // Rows flagged ispuraptitude are skipped unless the MessageUtil setting returns true.
            if (!isSendMsgAgentSupUser && row.getBoolean("ispuraptitude")) {
                continue;
            }
            DynamicObjectCollection users = row.getDynamicObjectCollection("supplieruser");
            // put replaces any set stored by an earlier row for the same supplier.
            supplierMap.put(supplierId, users.stream().map(user -> user.getLong("fbasedataid.id"))
                    .collect(Collectors.toSet()));
        }
    }
    /**
     * Item suppliers not already invited are registered with an empty user set, so only their
     * partner's admin users are found later.
     */
    public void getItemSupplier(String projectId, Map<Long, Set<Long>> supplierMap) {
        DynamicObject itemSupplier = TemplateUtil.getComponentData(projectId, "src_project",
                "src_itemsupplier");
        if (Objects.isNull(itemSupplier)) {
            return;
        }
        DynamicObjectCollection itemSupCols = itemSupplier.getDynamicObjectCollection("entryentity");
        // Each entry row has a multi-valued supplier field, and every supplier in it is
        // registered.
        for (DynamicObject itemSupCol : itemSupCols) {
            DynamicObjectCollection supCols = itemSupCol.getDynamicObjectCollection("supplier");
            supCols.forEach(supCol -> {
                supplierMap.putIfAbsent(supCol.getLong("fbasedataid.id"), Collections.emptySet());
            });
        }
    }
}
