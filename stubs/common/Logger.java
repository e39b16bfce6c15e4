// Stand-in for explorestack's levelled logger (not served): writes through android.util.Log and
// drops messages below the level that is set.
package common;

import android.util.Log;

public class Logger {
    public enum Level {
        debug, info, error, none
    }

    private final String tag;
    private Level level = Level.info;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void d(String tag, String msg, Object... args) {
        if (level.compareTo(Level.debug) <= 0) {
            Log.d(this.tag, "[" + tag + "] " + String.format(msg, args));
        }
    }

    public void i(String tag, String msg, Object... args) {
        if (level.compareTo(Level.info) <= 0) {
            Log.i(this.tag, "[" + tag + "] " + String.format(msg, args));
        }
    }

    public void e(String tag, Throwable t) {
        if (level.compareTo(Level.error) <= 0) {
            Log.e(this.tag, "[" + tag + "] " + t, t);
        }
    }
}
