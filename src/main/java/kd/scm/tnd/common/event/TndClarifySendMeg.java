/*
 * Builds the recipients and the link for a clarification-question notification, for the first
 * business key of the event only. Recipients are the project creator, project-team members whose
 * role number is in bizRoleNumber, and every scorer in the bid-opening config, with duplicates
 * removed. The link opens the question bill, or the question list when the operation is an urge
 * message.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsUrlUtil;
import kd.scm.pds.common.util.TemplateUtil;

//澄清问题信息接收消息
public class TndClarifySendMeg implements IEventServicePlugin {

    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        // Only the first key is read, so any other keys in the event get no recipients.
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        userIdMaps.put(billId, getUserIds(billId, ((EntityEvent) evt).getEntityNumber()));
        return userIdMaps;
    }

    private List<Long> getUserIds(String billId, String entityNumber) {
        List<Long> userIds = new ArrayList<>(16);
        // Reads the project reference from the event's own entity, so any entity with a project
        // field works.
        DynamicObject obj = QueryServiceHelper.queryOne(entityNumber, "project",
                new QFilter[] { new QFilter("id", "=", Long.parseLong(billId)) });
        long projectId = obj.getLong("project");
        // A bill with no project returns an empty list.
        if (projectId == 0) {
            return userIds;
        }
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        // The creator is added first and stays first after the distinct step.
        userIds.add(projectObj.getLong("creator.id"));
        DynamicObject projectManObj = TemplateUtil.getCompData(projectObj, "src_project_man");
        if (Objects.nonNull(projectManObj)) {
            DynamicObjectCollection rows = projectManObj.getDynamicObjectCollection("entryentity");
            // bizRoleNumber is called once per row inside the filter.
            userIds.addAll(rows.stream()
                    .filter(row -> bizRoleNumber().contains(row.getString("bizrole.number")))
                    .map(row -> row.getLong("bidder.id"))
                    .collect(Collectors.toList()));
        }
        DynamicObject configObj = TemplateUtil.getCompData(projectObj, "src_bidopen_config");
        if (Objects.nonNull(configObj)) {
            DynamicObjectCollection confRows = configObj.getDynamicObjectCollection("entryentity");
            // Each config row contributes all ids from its multi-valued scorer field.
            confRows.forEach(row -> userIds.addAll(MultiBasedataUtils.getBasedataIdSet(row, "scorer")));
        }
        // distinct keeps the first occurrence. For example, creator 7 who is also a scorer gives
        // [7, …] only once.
        return userIds.stream().distinct().collect(Collectors.toList());
    }

    private List<String> bizRoleNumber() {
        return Collections.singletonList("SYS001");
    }

    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(8);
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        String operation = ((EntityEvent) evt).getOperation();
        urlMaps.put(billId, getUrl(billId, operation));
        return urlMaps;
    }

    protected String getUrl(String billId, String operation) {
        StringBuilder url = new StringBuilder();
        String domainContextUrl = PdsUrlUtil.getDomainContextUrl();
        String accountId = RequestContext.get().getAccountId();
        url.append(domainContextUrl);
        // For "urgemessage" the link goes to the src_question list rather than one record, so the
        // bill id is left out.
        if (operation.equals("urgemessage")) {
            url.append("?formId=bos_list");
            url.append("&type=list");
            url.append("&billFormId=");
            url.append("src_question");
        } else {
            url.append("?formId=");
            url.append("src_question");
            url.append("&pkId=");
            url.append(Long.parseLong(billId));
        }
        // The account id is appended on both branches.
        url.append("&accountId=");
        url.append(accountId);
        return url.toString();
    }
}
