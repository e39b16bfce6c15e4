/*
 * Single-method supplier of an Android View, as passed to ViewBinder.bindView.
 */
package app.rounding;

import android.view.View;

public interface ViewProvider {

    View getView();
}
