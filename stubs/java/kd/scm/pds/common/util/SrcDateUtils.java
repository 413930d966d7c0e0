package kd.scm.pds.common.util;

import java.util.Date;

import kd.bos.servicehelper.TimeServiceHelper;

/** Replacement for the sourcing module's date helper. */
public class SrcDateUtils {

    public static Date getCurrentDateTime() {
        return TimeServiceHelper.now();
    }
}
