/*
 * Exercises MyProfiles against the stub. A picture tapped in the dialog is saved and shown, the
 * dialog closes, and a fresh MyProfiles loads that picture. A dialog keeps the list it was created
 * with even after another instance is made. An address the stub does not offer is refused with its
 * message, and the shown picture stays.
 */
package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ProfileTest extends ApiTestBase {

    static final String PIC_2 = "https://api.example:8091/pics/2.png";

    @Test
    public void pictureTappedInDialogIsSavedAndKept() {
        loggedIn("ana@example.com");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btProfile).performClick();
        MyProfiles profiles = next(main, MyProfiles.class);
        profiles.findViewById(R.id.btPics).performClick();
        idle();
        RecyclerView pics = profiles.getSupportFragmentManager().findFragmentByTag("pics").getView().findViewById(R.id.rvPic);
        View second = pics.getChildAt(1);
        // The centre of the row in the RecyclerView's own coordinates, which is what
        // findChildViewUnder expects.
        float x = second.getX() + second.getWidth() / 2f, y = second.getY() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        pics.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and then an up 50 ms later at the same point is a single tap to a
        // GestureDetector.
        pics.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(profiles.getString(R.string.datos_guardados), ShadowToast.getTextOfLatestToast());
        assertEquals(PIC_2, profiles.PicPath);
        assertNull(profiles.getSupportFragmentManager().findFragmentByTag("pics"));

        // A new screen reloads from the stub, which shows the change was kept by the API and not
        // only in the view.
        assertEquals(PIC_2, start(MyProfiles.class, null).PicPath);
    }

    @Test
    public void dialogShowsTheListItWasMadeWith() {
        loggedIn("ana@example.com");
        MyProfiles profiles = start(MyProfiles.class, null);
        profileImageFragment first = profileImageFragment.newInstance(Arrays.asList(PIC_2));
        // Making this second instance must not change what first shows.
        profileImageFragment.newInstance(profiles.pics);
        first.show(profiles.getSupportFragmentManager(), "pics");
        idle();
        assertEquals(1, first.rvPics.getAdapter().getItemCount());
    }

    @Test
    public void pictureNotOfferedIsRefused() {
        loggedIn("luis@example.com");
        MyProfiles profiles = start(MyProfiles.class, null);
        String shown = profiles.PicPath;
        // Called directly, bypassing the dialog, with an address the stub does not offer.
        profiles.UpdatePic("https://api.example:8091/pics/9.png");
        idle();
        assertEquals("Imagen no válida", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, profiles.PicPath);
    }
}
