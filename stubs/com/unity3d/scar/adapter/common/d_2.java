// Stand-in for Unity Ads' SCAR adapter type of this name (not served): the error handler.
package com.unity3d.scar.adapter.common;

public interface d_2 {
    void handleError(m_2 error);
}
