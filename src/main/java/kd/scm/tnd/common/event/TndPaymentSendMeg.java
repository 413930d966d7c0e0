/*
 * Builds the recipients and links for a deposit-payment notification, one entry per business key
 * in the event. The source entity is src_payment when the event comes from it, and otherwise
 * tnd_payment. Recipients are the project creator plus project-team members holding any of three
 * role numbers, with duplicates removed. Each link opens the src_payment form for the bill.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Arrays;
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
import kd.scm.pds.common.util.PdsUrlUtil;
import kd.scm.pds.common.util.TemplateUtil;

//支付保证金接收消息
public class TndPaymentSendMeg implements IEventServicePlugin {

    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        String entityName = "tnd_payment";
        // Any entity number other than src_payment falls back to tnd_payment.
        if (((EntityEvent) evt).getEntityNumber().equals("src_payment")) {
            entityName = "src_payment";
        }
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        for (String billId : billIds) {
            // Each bill is resolved on its own; a repeated key overwrites its earlier entry.
            userIdMaps.put(billId, getUserIds(billId, entityName));
        }
        return userIdMaps;
    }

    private List<Long> getUserIds(String billId, String entityName) {
        List<Long> userIds = new ArrayList<>(16);
        DynamicObject payObj = QueryServiceHelper.queryOne(entityName, "project",
                new QFilter[] { new QFilter("id", "=", Long.parseLong(billId)) });
        long projectId = payObj.getLong("project");
        if (projectId == 0) {
            // With no project the bill maps to an empty list.
            return userIds;
        }
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        userIds.add(projectObj.getLong("creator.id"));
        DynamicObject projectManObj = TemplateUtil.getCompData(projectObj, "src_project_man");
        // Without a team component only the creator is returned, which needs no de-duplication.
        if (Objects.isNull(projectManObj)) {
            return userIds;
        }
        DynamicObjectCollection rows = projectManObj.getDynamicObjectCollection("entryentity");
        userIds.addAll(rows.stream()
                .filter(row -> bizRoleNumber().contains(row.getString("bizrole.number")))
                .map(row -> row.getLong("bidder.id"))
                .collect(Collectors.toList()));
        // A creator who is also a team member appears once, in first position.
        return userIds.stream().distinct().collect(Collectors.toList());
    }

    private List<String> bizRoleNumber() {
        return Arrays.asList("SYS001", "SYS008", "SYS009");
    }

    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(8);
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        for (String billId : billIds) {
            urlMaps.put(billId, getUrl(billId));
        }
        return urlMaps;
    }

    protected String getUrl(String billId) {
        StringBuilder url = new StringBuilder();
        String domainContextUrl = PdsUrlUtil.getDomainContextUrl();
        String accountId = RequestContext.get().getAccountId();
        url.append(domainContextUrl);
        // The link always names src_payment, whichever entity raised the event.
        url.append("?formId=");
        url.append("src_payment");
        url.append("&pkId=");
        url.append(Long.parseLong(billId));
        url.append("&accountId=");
        url.append(accountId);
        return url.toString();
    }
}
