/*
 * Contract for binding, finding and setting int values on views keyed by a string id.
 */
package app.rounding;

import android.view.View;

public interface ViewBinder {

    void bindView(String id, ViewProvider viewProvider, int bindingId);

    View findView(String id);

    void setIntValue(String id, int value);
}
