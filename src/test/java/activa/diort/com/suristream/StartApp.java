/*
 * Looks up the launcher through the package manager instead of naming a class, so it follows the
 * manifest. It sets no preferences, and after one idle() it walks the decor view tree. Each shown
 * TextView's text is printed, or its hint in brackets when it is empty. Finally the laid-out root
 * is rendered into an ARGB bitmap and saved as PNG.
 */
package activa.diort.com.suristream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import api.ApiServer;

/**
 * Starts the app as the device would: the stub API, then the manifest's launcher activity, hosted
 * by Robolectric. Prints the texts the screen shows and draws it to target/start.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, and then the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Runs the main-thread work already posted, such as delivered answers, before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + screen.getSimpleName() + " (" + activity.getTitle() + "), API at " + Utility.UrlHttps);
        print(root);
        // setup() has measured and laid out the decor view, so its size here is that of the
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/start.png");
    }

    private static void print(View view) {
        // isShown skips text views that are hidden themselves or that sit under a hidden parent.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Recursion covers the whole tree. A view that is neither text nor group prints
            // nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
