// Stand-in for Yandex DivKit's type of this name (not served): the slider and its change listener, names only.
package com.yandex.div.internal.widget.slider;

public class e_2 {
    public interface c_2 {
    }
}
