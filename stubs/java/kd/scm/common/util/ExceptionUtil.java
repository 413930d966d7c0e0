package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Replacement for the sourcing suite's exception helper: the stack trace as text. */
public class ExceptionUtil {

    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
