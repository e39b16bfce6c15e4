/*
 * Static facade over one shared Logger named VastLog, so a single setLevel call changes the level
 * for all debug, info and error output sent through it.
 */
package app.vast;

import common.Logger;

public abstract class VastLogger {

    private static final Logger logger = new Logger("VastLog");

    public static void setLevel(Logger.Level level) {
        logger.setLevel(level);
    }

    public static void debug(String tag, String message, Object... args) {
        logger.d(tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        logger.i(tag, message, args);
    }

    public static void error(String tag, Throwable t) {
        logger.e(tag, t);
    }
}
