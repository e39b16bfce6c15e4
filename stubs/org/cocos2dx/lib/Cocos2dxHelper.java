// Stand-in for the Cocos2d-x engine helper: there is no GL thread here, so GL-thread work runs on
// the main looper.
package org.cocos2dx.lib;

import standins.StandIns;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        StandIns.post(runnable);
    }
}
