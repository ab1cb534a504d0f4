package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GenresTest extends ApiTestBase {

    @Test
    public void genreChosenInDialogListsOnlyItsTitles() {
        loggedIn("ana@example.com");
        MainActivity main = start(MainActivity.class, null);
        assertEquals(4, main.lvContents.getAdapter().getCount());
        main.findViewById(R.id.btGenres).performClick();
        idle();
        GridLayout genres = main.getSupportFragmentManager().findFragmentByTag("generos").getView().findViewById(R.id.GenParent);
        assertEquals(3, genres.getChildCount());
        TextView comedia = (TextView) genres.getChildAt(1);
        assertEquals("Comedia", comedia.getText().toString());
        comedia.performClick();

        MainActivity chosen = next(main, MainActivity.class);
        assertEquals("Comedia", chosen.getTitle().toString());
        assertEquals(1, chosen.lvContents.getAdapter().getCount());
        assertEquals("La boda", chosen.lvContents.getAdapter().getItem(0));
        assertTrue(chosen.lvContents.getChildAt(0).isActivated());
    }

    @Test
    public void failedGenresRequestShowsError() {
        MainActivity main = start(MainActivity.class, null);
        Utility.UrlHttps = BuildConfig.BASE_URL + "none/";
        main.findViewById(R.id.btGenres).performClick();
        idle();
        assertEquals(main.getString(R.string.error_com), ShadowToast.getTextOfLatestToast());
    }
}
