/*
 * Reads the genre id and name from the starting intent and POSTs content/getContenidos with the
 * stored user, language and profile plus that genre. It then lists the returned titles in
 * lvContents, and tapping row n opens DetailsFragment for the id of the nth parsed item. The genre
 * button shows generosFragment and the profile button opens MyProfiles. SearchUrlMethod takes a
 * separate path: it reads idContent, Utility.customer and custlang as they are at call time, asks
 * content/getUrl and fires an ACTION_VIEW intent for the returned address.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.UserHomeResultDetail;
import activa.diort.com.suristream.Models.urlResult;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Home: the titles of one genre ("categoria", 0 for all, named by "scategoria"); a title opens its
 * details, from which SearchUrlMethod starts its playback.
 */
public class MainActivity extends AppCompatActivity {

    /** The content to play, set by DetailsFragment. */
    int idContent;
    ListView lvContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With no extra, as when LoginActivity starts this screen, categoria is 0 and goes
        // unchanged into the query.
        int categoria = getIntent().getIntExtra("categoria", 0);
        String scategoria = getIntent().getStringExtra("scategoria");
        if (scategoria != null) {
            setTitle(scategoria);
        }
        lvContents = findViewById(R.id.lvContents);
        findViewById(R.id.btGenres).setOnClickListener(view ->
                generosFragment.newInstance(getString(R.string.genres)).show(getSupportFragmentManager(), "generos"));
        findViewById(R.id.btProfile).setOnClickListener(view -> startActivity(new Intent(this, MyProfiles.class)));

        SearchModel sm = Utility.searchModel(this);
        // Only the user is URL-encoded, because an email can hold characters such as '@' or '+';
        // the numeric values need no encoding.
        new Utility.Request("content/getContenidos?user=" + Uri.encode(sm.user) + "&languaje=" + sm.language + "&categoria=" + categoria + "&profile=" + sm.profile, sm) {
            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    Toast.makeText(MainActivity.this, R.string.error_com, Toast.LENGTH_LONG).show();
                    return;
                }
                // contents stays in scope for the click listener below, and titles keeps its
                // order, so a row position indexes straight into this list.
                List<UserHomeResultDetail> contents = new Gson().fromJson(response, new TypeToken<List<UserHomeResultDetail>>() {}.getType());
                List<String> titles = new ArrayList<>();
                for (UserHomeResultDetail content : contents) {
                    titles.add(content.Titulo);
                }
                lvContents.setAdapter(new CatLiveAdapter(MainActivity.this, titles));
                lvContents.setOnItemClickListener((parent, view, position, id) ->
                        DetailsFragment.newInstance(contents.get(position).id).show(getSupportFragmentManager(), "details"));
            }
        }.execute();
    }

    /**
     * Asks the API for the stream address of idContent and hands it to the device's video player.
     */
    public void SearchUrlMethod() {
        SearchModel sm = new SearchModel();
        sm.user = Utility.customer;
        sm.language = Utility.custlang;
        new Utility.Request("content/getUrl?user=" + Uri.encode(sm.user) + "&languaje=" + sm.language + "&content=" + idContent, sm) {
            @Override
            protected void onPostExecute(String response) {
                // A failed request and a body that Gson turns into null, such as the JSON literal
                // null, both end in the same error toast.
                urlResult uResult = response == null ? null : new Gson().fromJson(response, urlResult.class);
                if (uResult == null) {
                    Toast.makeText(MainActivity.this, R.string.error_com, Toast.LENGTH_LONG).show();
                    return;
                }
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uResult.url), "video/*"));
            }
        }.execute();
    }
}
