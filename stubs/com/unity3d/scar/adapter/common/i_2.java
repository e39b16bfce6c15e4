// Stand-in for Unity Ads' SCAR adapter type of this name (not served): a listener name only.
package com.unity3d.scar.adapter.common;

public interface i_2 {
}
