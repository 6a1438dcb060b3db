/*
 * Build metadata carried as an annotation kept at runtime, so reflection can read it; every
 * element defaults to an empty string.
 */
package es.qualefen.opengate.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BuildInfo
{
   String groupId() default "" ;
   String artifactId() default "" ;
   String versionId() default "" ;
   String date() default "" ;
   String machine() default "" ;
   String osArch() default "" ;
   String osName() default "" ;
   String osVersion() default "";
}
