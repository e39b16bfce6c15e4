/*
 * Two static hooks that take a thumb and a new value, and do nothing.
 */
package com.yandex.div.internal.widget.slider;

abstract public class f_2 {
    public static void a(e_2.c_2 thumb, Float newValue) {
    }

    public static void b(e_2.c_2 thumb, float newValue) {
    }
}
