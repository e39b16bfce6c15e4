package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

/**
 * Starts the game as Android would (AppActivity through create, start and resume) and prints the
 * calls it makes to the engine and to the ad and analytics SDKs. Run: mvn -B test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() {
        // Drives the activity through create, start and resume in the order Android uses.
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        // Work posted during startup runs only once the main looper is idled, so the calls are
        // printed after this.
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : StandIns.calls()) {
            System.out.println(call);
        }
    }
}
