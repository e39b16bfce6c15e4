package fenreria;

import android.util.Log;

public abstract class SdkLog {
    /**
     * Every tag gets an "FenreRia-" prefix, so "Init" logs as "FenreRia-Init". Returns Log.e's result.
     */
    public static int logError(String tag, String msg) {
        return Log.e("FenreRia-"+tag, msg);
    }

    /**
     * Logs at debug level with the same "FenreRia-" prefix.
     */
    public static int log(String tag, String msg) {
        return Log.d("FenreRia-"+tag, msg);
    }


}
