package kd.bos.dataentity.entity;

/** Stand-in for the host platform's multi-language text: this stand-in keeps one language. */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
