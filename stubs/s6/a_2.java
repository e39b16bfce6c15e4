// Stand-in for Yandex DivKit's type of this name (not served): a themed context that keeps its base context.
package s6;

import android.view.ContextThemeWrapper;

public class a_2 extends ContextThemeWrapper {
    public a_2(ContextThemeWrapper base, int themeId) {
        super(base, themeId);
    }
}
