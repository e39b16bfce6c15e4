package com.fenreria.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds an ad object field to the asset with this id in the server's "assets" array.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldId {
    /**
     * Runtime retention lets the binding read ids by reflection.
     */
    int id();
}
