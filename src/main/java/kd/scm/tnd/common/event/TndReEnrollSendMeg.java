/*
 * Finds the recipients and the link for a re-enrollment notification, for the first business key
 * only. Supplier ids come from the event's variables string. Each supplier is mapped to its
 * business partner, and the enabled admin users of those partners are the recipients. The link
 * opens the tnd_apply bill.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.logging.BizLog;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.MessageUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsUrlUtil;

public class TndReEnrollSendMeg implements IEventServicePlugin {

    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);

        Set<Long> userIds = new HashSet<>(16);
        Set<Long> bizPartnerIds = new HashSet<>(16);
        String variables = evt.getVariables();
        List<String> supplierIds = new ArrayList<>();
        // A null string, or one without a colon, is taken whole as a single supplier id.
        if (null == variables || !evt.getVariables().contains(":")) {
            supplierIds.add(PdsCommonUtils.object2String(variables, "0"));

        }
        else {
            // Parses text after the first colon, takes what lies between the first pair of double
            // quotes, strips brackets and spaces, and splits on commas. For example, {"ids":"[101,
            // 102]"} yields ["101", "102"].
            supplierIds = Arrays.asList(variables.split(":")[1].split("\"")[1].replace("[", "").replace("]", "")
                    .replace(" ", "").split(","));
        }
        for (String supplierId : supplierIds) {
            // Long.parseLong throws NumberFormatException if any piece is not numeric.
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(Long.parseLong(supplierId)));
        }
        // null is passed where the aptitude notifier passes designated user ids, so only partner
        // admins are found.
        userIds.addAll(MessageUtil.getEnableAdminSupUserIdsByBizPartner(bizPartnerIds, null));
        // The set removes duplicates across partners, but the list order is not fixed.
        userIdMaps.put(billId, new ArrayList<>(userIds));
        // Only the count of users is logged, not their ids.
        BizLog.log("supplier user ids: " + userIds.size());
        return userIdMaps;
    }

    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(8);
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        urlMaps.put(billId, getUrl(billId));
        return urlMaps;
    }

    /**
     * The account id is read from the current request context.
     */
    protected String getUrl(String billId) {
        StringBuilder url = new StringBuilder();
        String domainContextUrl = PdsUrlUtil.getDomainContextUrl();
        url.append(domainContextUrl);
        url.append("?formId=");
        url.append("tnd_apply");
        url.append("&pkId=");
        url.append(Long.parseLong(billId));
        String accountId = RequestContext.get().getAccountId();
        url.append("&accountId=");
        url.append(accountId);
        return url.toString();
    }
}
