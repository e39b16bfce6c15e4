// Stand-in for Yandex DivKit's type of this name (not served): the tab view factory.
package com.yandex.div.internal.widget.tabs;

public class t_2 {
    public t_2(o6.b_2 config) {
    }
}
