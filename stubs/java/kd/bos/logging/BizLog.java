package kd.bos.logging;

import java.util.logging.Logger;

/** Stand-in for the host platform's business log: logs through java.util.logging. */
public class BizLog {

    private static final Logger LOGGER = Logger.getLogger(BizLog.class.getName());

    public static void log(String message) {
        LOGGER.fine(message);
    }
}
