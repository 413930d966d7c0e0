package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;

/** Replacement for the sourcing module's purchase-list helper. */
public class PdsPurlistUtils {

    /** The project's purchase-list lines that have ended. */
    public static Set<Long> getPurilstEndIds(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId).and("isend", "=", Boolean.TRUE);
        return new HashSet<>(DynamicObjectUtil.col2ListId(QueryServiceHelper.query("src_purlistline", "id", filter.toArray()), "id"));
    }
}
