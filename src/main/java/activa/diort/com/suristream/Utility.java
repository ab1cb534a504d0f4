/*
 * Every screen shown here calls the API the same way: it subclasses Request inline, overrides
 * onPostExecute and calls execute(). The constructor serializes the body with Gson. doInBackground
 * opens UrlHttps + path over HTTPS, adds Basic authorization for the app account, writes the JSON,
 * and returns the whole answer, or null on any exception. searchModel builds the caller's identity
 * from the preferences written at login.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.SearchModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The back-end API's address and account, the preferences file, and what the screens share to
 * call the API.
 */
public class Utility {

    /**
     * Not final, and read in each doInBackground, so a new value affects only requests that run
     * afterward.
     */
    public static String UrlHttps = BuildConfig.BASE_URL;
    public static final String SharePrefFile = "suristream_prefs";
    /** The app's account on the API, sent with every request. */
    private static final String API_USER = "suristream-tv";
    private static final String API_PASSWORD = "Tv-4.0-api";

    /** User and language of the content being played, set by DetailsFragment. */
    public static String customer;
    public static int custlang;

    public static void setJellyBeanAuth(HttpsURLConnection connection) {
        // NO_WRAP keeps the encoded credentials on one line. A trailing newline would end up
        // inside the header value.
        String credentials = API_USER + ":" + API_PASSWORD;
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
    }

    /** The user, language and profile stored in the preferences. */
    static SearchModel searchModel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SharePrefFile, Context.MODE_PRIVATE);
        SearchModel sm = new SearchModel();
        // Before any email is stored, the literal "no encontrado" is sent as the user. Language
        // and profile default to 0.
        sm.user = preferences.getString("email", "no encontrado");
        sm.language = preferences.getInt("profile_language", 0);
        sm.profile = preferences.getInt("profile_id", 0);
        return sm;
    }

    /**
     * POSTs body as JSON to UrlHttps + path; onPostExecute gets the answer, or null on failure.
     */
    static class Request extends AsyncTask<Void, Void, String> {
        private final String path;
        private final String jmodel;

        Request(String path, Object body) {
            this.path = path;
            // Serialized on the calling thread at construction, so later changes to the model
            // object do not reach the request.
            jmodel = new Gson().toJson(body);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(UrlHttps + path).openConnection();
                setJellyBeanAuth(urlConnection);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try {
                    OutputStreamWriter outStream = new OutputStreamWriter(urlConnection.getOutputStream());
                    outStream.write(jmodel);
                    outStream.close();
                    // getInputStream throws on an HTTP error status such as 401 or 404, and the
                    // outer catch turns that into null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder out = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line answer arrives as one line,
                        // which JSON parsing does not mind.
                        out.append(line);
                    }
                    return out.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception ex) {
                Log.e("ERROR", ex.getMessage(), ex);
                return null;
            }
        }
    }
}
