/*
 * Runtime-retained so reflection can find it; tags a method as a named JS-callable API.
 */
package jsbridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsApi {

    /**
     * api名
     */
    String name();

    /**
     * 请求此api所需要的权限，默认255。
     */
    long permission() default 0xFFL;
}
