// Stand-in for Yandex DivKit's type of this name (not served): an optional holder of one value.
package com.yandex.div.core.dagger;

public class l_2 {
    private static final l_2 EMPTY = new l_2(null);
    private final Object value;

    private l_2(Object value) {
        this.value = value;
    }

    public static l_2 c(Object value) {
        return new l_2(value);
    }

    public static l_2 a() {
        return EMPTY;
    }

    public l_2 b() {
        return this;
    }

    public Object d() {
        return value;
    }
}
