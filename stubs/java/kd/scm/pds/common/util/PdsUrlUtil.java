package kd.scm.pds.common.util;

/** Replacement for the sourcing module's URL helper: the address of the host's web context. */
public class PdsUrlUtil {

    /** The setting (system property) domain.contextUrl, by default the host on this machine. */
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp/");
    }
}
