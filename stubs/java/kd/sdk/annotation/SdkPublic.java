package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the host platform's SDK marker: the type is public API of the plug-in. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SdkPublic {
}
