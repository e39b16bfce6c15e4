/*
 * Sends app broadcasts for ad click, show error, close, completion and showing, each Intent
 * carrying the ad's sid and a URL-type extra. A static closing flag is read and written under one
 * private lock; in this file setClosing is its only setter, and sendClose resets it to false after
 * posting its broadcast. Every sender calls item.getSid(), so a null item throws before anything
 * is sent.
 */
package videoad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenreria.sdk.AdItem;

public abstract class VideoAdBroadcasts extends BroadcastReceiver {
    private static final Object lock = new Object();
    /**
     * These equal the action and sid literals written inline in sendClose and the other senders,
     * so a change to one must be mirrored in the other.
     */
    public static final String ACTION_CLOSE = "com.fenreria.sdk.core.action_videoad_close";
    public static final String EXTRA_SID = "com.fenreria.sdk.core.extra_sid";
    private static boolean closing;

    public static void sendClick(Context context, AdItem item, String clickUrl) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_click");
        intent.putExtra("com.fenreria.sdk.core.extra_sid", item.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", clickUrl);
        context.sendBroadcast(intent);
    }

    public static void sendShowError(Context context, AdItem item, String adError, int errorCode, String errorTitle) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_show_error");
        intent.putExtra("com.fenreria.sdk.core.extra_sid", item.getSid());
        // The error text goes under the same url extra key the other broadcasts use for their URL,
        // beside separate code and message extras.
        intent.putExtra("com.fenreria.sdk.core.extra_url", adError);
        intent.putExtra("com.fenreria.sdk.core.extra_error_code", errorCode);
        intent.putExtra("com.fenreria.sdk.core.extra_error_msg", errorTitle);
        context.sendBroadcast(intent);
    }

    public static boolean isClosing() {
        // Reading under the same monitor that setClosing uses makes a value written on another
        // thread visible here.
        Object monitor = lock;
        synchronized (monitor) {
            return closing;
        }
    }

    public static void setClosing(boolean isClosing) {
        Object monitor = lock;
        synchronized (monitor) {
            VideoAdBroadcasts.closing = isClosing;
        }
    }

    public static void sendClose(Context context, AdItem item, String closeUrl) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_close");
        intent.putExtra("com.fenreria.sdk.core.extra_sid", item.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", closeUrl);
        context.sendBroadcast(intent);
        // sendBroadcast only queues the Intent, so the flag can already be false before receivers
        // handle the close.
        setClosing(false);
    }

    public static void sendShowCompleted(Context context, AdItem item, String reportUrl) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_show_completed");
        intent.putExtra("com.fenreria.sdk.core.extra_sid", item.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", reportUrl);
        context.sendBroadcast(intent);
    }

    public static void sendShowed(Context context, AdItem item, String showUrl) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_showed");
        intent.putExtra("com.fenreria.sdk.core.extra_sid", item.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", showUrl);
        context.sendBroadcast(intent);
    }
}
