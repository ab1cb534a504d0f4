/*
 * Drives DetailsFragment from MainActivity against the stub API. A tapped row shows the title, the
 * year and duration line, and the rating of the first content. Tapping its picture starts a video
 * intent with the stream address, and the close button removes the dialog. An id the API does not
 * know gives an error toast for each request and starts nothing. A dialog dismissed before its
 * answer is delivered shows no toast.
 */
package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DetailsTest extends ApiTestBase {

    @Test
    public void rowOpensDetailsAndPictureStartsPlayer() {
        loggedIn("ana@example.com");
        // With no intent, categoria is 0, so the list holds every content in the stub's order and
        // row 0 is the first.
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main.lvContents).performItemClick(0);
        // Delivers the answer the new dialog asked for, so its views are filled before they are
        // read.
        idle();
        View details = main.getSupportFragmentManager().findFragmentByTag("details").getView();
        assertEquals("El último tren", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Año: 2019  Duración: 104 min", ((TextView) details.findViewById(R.id.tvYear_dur)).getText().toString());
        assertEquals(3.8f, ((RatingBar) details.findViewById(R.id.rbStars)).getRating(), 0.01f);

        details.findViewById(R.id.ivImage).performClick();
        idle();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("https://api.example:8091/stream/101.m3u8", play.getDataString());

        details.findViewById(R.id.xClose).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("details"));
    }

    @Test
    public void unknownContentShowsErrorAndPlaysNothing() {
        MainActivity main = start(MainActivity.class, null);
        DetailsFragment.newInstance(999).show(main.getSupportFragmentManager(), "details");
        idle();
        assertEquals(main.getString(R.string.error_com), ShadowToast.getTextOfLatestToast());
        main.getSupportFragmentManager().findFragmentByTag("details").getView().findViewById(R.id.ivImage).performClick();
        idle();
        // The picture tap adds a second error toast and starts no player.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());

        FragmentManager fm = main.getSupportFragmentManager();
        DetailsFragment closed = DetailsFragment.newInstance(999);
        closed.show(fm, "closed");
        fm.executePendingTransactions();
        closed.dismiss();
        fm.executePendingTransactions();
        idle();
        // Still two, because the answer for the dialog dismissed before idle() produced no toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
