/*
 * Holds a single public, mutable static resource id.
 */
package com.fenreria.sdk;

public abstract class ResourceIds {

    public static int resourceId = 2131952128;
}
