package kd.bos.dataentity.resource;

/** Stand-in for the host platform's language resources: the given text is the only language. */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
