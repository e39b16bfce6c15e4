// Stand-in for the Cocos2d-x JavaScript bridge: there is no JS engine here, so it records the
// script it is given (the game's messages).
package org.cocos2dx.lib;

import standins.StandIns;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        StandIns.record("engine", script);
        return 0;
    }
}
