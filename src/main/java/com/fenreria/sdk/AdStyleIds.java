/*
 * Holds three style resource IDs in public, reassignable static fields.
 */
package com.fenreria.sdk;

public abstract class AdStyleIds {

    public static int styleIdPrimary = R.style.w_1;

    public static int styleIdSecondary = R.style.w_1_L;

    public static int styleIdTertiary = R.style.w_2;
}
