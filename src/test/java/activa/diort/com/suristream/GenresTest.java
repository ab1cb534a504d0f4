/*
 * Checks choosing a genre end to end: the unfiltered list, the activated row of CatLiveAdapter,
 * and the genre grid from content/getGeneros. A tap on a genre must open a new MainActivity titled
 * with that genre and listing only its titles. The second test breaks UrlHttps so the genres
 * request fails, then checks that a dialog dismissed before its answer arrives adds no second
 * toast.
 */
package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GenresTest extends ApiTestBase {

    @Test
    public void genreChosenInDialogListsOnlyItsTitles() {
        loggedIn("ana@example.com");
        MainActivity main = start(MainActivity.class, null);
        // Four rows, because with categoria 0 the stub returns every content.
        assertEquals(4, main.lvContents.getAdapter().getCount());
        CatLiveAdapter rows = (CatLiveAdapter) main.lvContents.getAdapter();
        // Index 1 marks the second row; after notifyDataSetChanged and idle() only that row
        // reports activated.
        rows.setmSelectedItemIndex(1);
        rows.notifyDataSetChanged();
        idle();
        assertFalse(main.lvContents.getChildAt(0).isActivated());
        assertTrue(main.lvContents.getChildAt(1).isActivated());
        main.findViewById(R.id.btGenres).performClick();
        idle();
        GridLayout genres = main.getSupportFragmentManager().findFragmentByTag("generos").getView().findViewById(R.id.GenParent);
        assertEquals(3, genres.getChildCount());
        TextView comedia = (TextView) genres.getChildAt(1);
        assertEquals("Comedia", comedia.getText().toString());
        long now = SystemClock.uptimeMillis();
        // A raw down, move, up sequence instead of performClick, so the genre is chosen through
        // the view's touch handling.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            comedia.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        idle();

        MainActivity chosen = next(main, MainActivity.class);
        // The single tap started exactly one screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Comedia", chosen.getTitle().toString());
        assertEquals(1, chosen.lvContents.getAdapter().getCount());
        assertEquals("La boda", chosen.lvContents.getAdapter().getItem(0));
        assertTrue(chosen.lvContents.getChildAt(0).isActivated());
    }

    @Test
    public void failedGenresRequestShowsError() {
        MainActivity main = start(MainActivity.class, null);
        // The extra "none/" segment gives paths the stub's switch does not know, so it answers 404
        // and Request returns null.
        Utility.UrlHttps = BuildConfig.BASE_URL + "none/";
        main.findViewById(R.id.btGenres).performClick();
        idle();
        assertEquals(main.getString(R.string.error_com), ShadowToast.getTextOfLatestToast());

        // Under the test executor this request runs at once, but its answer waits in the main
        // looper until idle(). By then the dialog is dismissed.
        main.findViewById(R.id.btGenres).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        fm.executePendingTransactions();
        ((DialogFragment) fm.findFragmentByTag("generos")).dismiss();
        fm.executePendingTransactions();
        idle();
        // Only the first failure showed a toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
