package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import api.ApiServer;

/**
 * Runs the app's screens under Robolectric against the stub API of stubs/, each request at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    @Before
    public void startApi() throws Exception {
        ApiServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
        Utility.UrlHttps = BuildConfig.BASE_URL;
    }

    /** Delivers the answers of the requests made so far to their screens. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void loggedIn(String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE)
                .edit().putString("email", email).commit();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that from has just opened, which must be of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
