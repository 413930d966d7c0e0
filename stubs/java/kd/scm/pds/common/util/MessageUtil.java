package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;

/** Replacement for the sourcing module's message helper: which supplier users a message goes to. */
public class MessageUtil {

    /**
     * The users of the enabled admin supplier users (pur_supuser) of the business partners, less
     * the supplier users given as special ones (null for none), whom the caller reaches already.
     */
    public static List<Long> getEnableAdminSupUserIdsByBizPartner(Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        QFilter filter = new QFilter("bizpartner", "in", bizPartnerIds).and("enable", "=", "1")
                .and("isadmin", "=", Boolean.TRUE);
        List<Long> userIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("pur_supuser", "id,user", filter.toArray())) {
            if (specialSupUserIds == null || !specialSupUserIds.contains(row.getLong("id"))) {
                userIds.add(row.getLong("user"));
            }
        }
        return userIds;
    }

    /** The tendering parameter issendmsgagentsupuser: whether messages go to supplier users the purchaser acts for. */
    public static boolean isSendMsgAgentSupUser() {
        return PdsCommonUtils.object2Boolean(ParamUtil.getParamObj("0DUM2+6E41IA", "issendmsgagentsupuser"));
    }
}
