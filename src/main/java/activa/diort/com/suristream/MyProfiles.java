/*
 * On creation, POSTs user/getProfile for the stored user and profile, keeps the returned list in
 * pics and shows PicPath through Glide. The pictures button opens profileImageFragment with that
 * list. UpdatePic sends the chosen address as the body's pic to user/update_pic and shows it only
 * when the status is "OK". showPic is the only place that sets PicPath, so PicPath always names
 * the address last handed to Glide.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.profileResults;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * The current profile's picture, and the dialog to choose another from the pictures the API offers.
 */
public class MyProfiles extends AppCompatActivity {

    ImageView ivProfile;
    /** The picture shown. */
    String PicPath;
    List<String> pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profiles);
        ivProfile = findViewById(R.id.ivProfile);
        findViewById(R.id.btPics).setOnClickListener(view -> {
            // pics stays null until getProfile answers, and for good if that call fails, so a tap
            // before then is ignored.
            if (pics != null) {
                profileImageFragment.newInstance(pics).show(getSupportFragmentManager(), "pics");
            }
        });

        SearchModel sm = Utility.searchModel(this);
        new Utility.Request("user/getProfile?user=" + Uri.encode(sm.user) + "&profile=" + sm.profile, sm) {
            @Override
            protected void onPostExecute(String response) {
                // A null response and a body Gson parses to null both end in the communication
                // error.
                profileResults profile = response == null ? null : new Gson().fromJson(response, profileResults.class);
                if (profile == null) {
                    Toast.makeText(MyProfiles.this, R.string.error_com, Toast.LENGTH_LONG).show();
                    return;
                }
                pics = profile.pics;
                showPic(profile.PicPath);
            }
        }.execute();
    }

    /**
     * Saves url as the picture of the profile through the API, then shows it.
     */
    public void UpdatePic(String url) {
        SearchModel sm = Utility.searchModel(this);
        sm.pic = url;
        new Utility.Request("user/update_pic?user=" + Uri.encode(sm.user) + "&profile=" + sm.profile, sm) {
            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    Toast.makeText(MyProfiles.this, R.string.error_back_end, Toast.LENGTH_LONG).show();
                    return;
                }
                JsonObject js = JsonParser.parseString(response).getAsJsonObject();
                if (js.get("status").getAsString().equals("OK")) {
                    // The address shown is the argument. The answer is read only for its status
                    // and message.
                    showPic(url);
                    Toast.makeText(MyProfiles.this, R.string.datos_guardados, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyProfiles.this, js.get("message").getAsString(), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void showPic(String url) {
        PicPath = url;
        // The same placeholder covers both loading and a failed load.
        Glide.with(this).load(url).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(ivProfile);
    }
}
