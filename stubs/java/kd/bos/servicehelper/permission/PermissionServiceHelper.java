package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;

/** Stand-in for the host platform's permission service: grants of (user, org, entity, permission item) held in memory. */
public class PermissionServiceHelper {

    private static final List<Object[]> GRANTS = new ArrayList<>();

    /** The host's part: grants a user a permission item on an entity in an organisation. */
    public static void grant(long userId, long orgId, String entityNum, String permItemId) {
        GRANTS.add(new Object[] {userId, orgId, entityNum, permItemId});
    }

    public static void clear() {
        GRANTS.clear();
    }

    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (Object[] g : GRANTS) {
            if (g[0].equals(userId) && g[2].equals(entityNum) && g[3].equals(permItemId)) {
                orgs.add((Long) g[1]);
            }
        }
        return new HasPermOrgResult(orgs);
    }
}
