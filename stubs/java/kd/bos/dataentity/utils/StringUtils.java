package kd.bos.dataentity.utils;

/** Stand-in for the host platform's string helpers. */
public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }
}
