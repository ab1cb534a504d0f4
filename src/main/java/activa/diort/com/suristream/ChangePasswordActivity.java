/*
 * Lets the user set a new password. The current password arrives in the "pwd" intent extra, and
 * the two typed fields must match and be at least six characters long. UpdatePwd then posts the
 * stored email with the old and new passwords as JSON to user/change_pwd. While the request runs
 * the form is disabled; a reply whose status is "OK" opens MainActivity and closes this screen,
 * and any other status shows the server's message.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.ExceptionHandler;
import activa.diort.com.suristream.Models.LoginModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {


    AutoCompleteTextView tvPwd;
    EditText tvConfPwd;
    Button btChangePWD;
    String sPwd,sPwd_n,sPwd_conf;
    ProgressBar pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, this handler replaces the default for every thread in
        // the process, so a crash in the rest of setup already reaches it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Kept to be sent as the current password; it is null when the extra is missing.
        sPwd = getIntent().getStringExtra("pwd");

        tvPwd = findViewById(R.id.pwd);
        tvConfPwd = findViewById(R.id.confpwd);
        btChangePWD = findViewById(R.id.btChangePWD);

        btChangePWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sPwd_n =tvPwd.getText().toString();
                sPwd_conf=tvConfPwd.getText().toString();
                // The match test runs before the length test, so "abc12" typed twice passes the
                // first and fails the second with error_invalid_password, while "abcdef" and
                // "abcdeg" fail the first.
                if (!sPwd_n.equals(sPwd_conf)) {
                    Toast.makeText(ChangePasswordActivity.this,ChangePasswordActivity.this.getString(R.string.password_mismatch),Toast.LENGTH_SHORT).show();
                }else if(sPwd_n.length()<6) {
                    Toast.makeText(ChangePasswordActivity.this,ChangePasswordActivity.this.getString(R.string.error_invalid_password),Toast.LENGTH_SHORT).show();
                }else{
                    new UpdatePwd().execute();
                }
            }
        });

        // Looked up after the listener is set, which works because the task that uses it starts
        // only on a click, after onCreate has returned.
        pbar = findViewById(R.id.pbar);
    }

    /**
     * The request runs off the main thread, and onPreExecute and onPostExecute run on it. They
     * disable and then re-enable the form around the request, so a second click can't start
     * another request while one is pending.
     */
    class UpdatePwd extends AsyncTask<Void, Void, String> {
        private Exception exception;

        @Override
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
            tvPwd.setEnabled(false);
            tvConfPwd.setEnabled(false);
            btChangePWD.setEnabled(false);
        }


        protected String doInBackground(Void... voids) {

            try {
                URL url = new URL(Utility.UrlHttps+"user/change_pwd");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                Utility.setJellyBeanAuth(urlConnection);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                LoginModel m = new LoginModel();
                SharedPreferences preferences = getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE);
                // Falls back to the literal "no encontrado" when no email is stored, and the value
                // is lowercased before sending.
                m.email = preferences.getString("email","no encontrado").toLowerCase();
                m.password=sPwd;
                m.password_new=sPwd_n;


                Gson g = new Gson();
                String jmodel = g.toJson(m);


                // The inner try covers writing the body and reading the reply, and it always
                // disconnects. The outer try catches failures in building the URL or opening the
                // connection. Both return null.
                try {
                    OutputStreamWriter outStream = new OutputStreamWriter(urlConnection.getOutputStream());
                    outStream.write(jmodel);
                    outStream.flush();
                    outStream.close();

                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder out = new StringBuilder();
                    String line;
                    // Lines are joined without their line breaks, which leaves a JSON reply's
                    // meaning unchanged.
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                    Log.d("doInBackground(Resp)", out.toString());
                    return out.toString();

                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage(), ex);
                    return null;
                } finally {
                    urlConnection.disconnect();
                }

            } catch (Exception ex) {
                Log.e("ERROR", ex.getMessage(), ex);
                return null;
            }


        }

        protected void onPostExecute(String response) {
            pbar.setVisibility(View.GONE);
            tvPwd.setEnabled(true);
            tvConfPwd.setEnabled(true);
            btChangePWD.setEnabled(true);
            // null stands for any failure in doInBackground, including a reply code of 400 or
            // above, for which getInputStream throws.
            if (response == null) {
                Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.error_back_end), Toast.LENGTH_LONG).show();

                return;
            }
            Log.i("INFO", response);
            try {
                JSONObject js = new JSONObject(response);
                if(js.getString("status").equals("OK")) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.datos_guardados), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ChangePasswordActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Toast.makeText(ChangePasswordActivity.this, js.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // A reply without "status", or a failed one without "message", throws
                // JSONException and ends here with only a log entry and no toast.
                Log.i("ERROR", ex.getMessage());
            }

        }
    }
}
