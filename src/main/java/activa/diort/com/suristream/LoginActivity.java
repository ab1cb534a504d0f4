/*
 * Sends the typed email and password to user/login and opens MainActivity when the answer's status
 * is "OK", or toasts the API's own message. The other button skips the API: it stores the email
 * and hands the typed password to ChangePasswordActivity as the "pwd" extra. storeEmail writes
 * under the "email" key, which Utility.searchModel reads for later content and profile calls.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.LoginModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The launcher: logs the user in, or takes the typed email and password to the change-password
 * screen. The email is stored at login, where the other screens read it.
 */
public class LoginActivity extends AppCompatActivity {

    EditText etEmail, etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.email);
        etPwd = findViewById(R.id.password);

        findViewById(R.id.btLogin).setOnClickListener(view -> {
            LoginModel m = new LoginModel();
            m.email = etEmail.getText().toString();
            m.password = etPwd.getText().toString();
            new Utility.Request("user/login", m) {
                @Override
                protected void onPostExecute(String response) {
                    // Null means Request caught an exception, for example no connection or an HTTP
                    // error status, so the back-end error is shown and nothing is parsed.
                    if (response == null) {
                        Toast.makeText(LoginActivity.this, R.string.error_back_end, Toast.LENGTH_LONG).show();
                        return;
                    }
                    JsonObject js = JsonParser.parseString(response).getAsJsonObject();
                    if (js.get("status").getAsString().equals("OK")) {
                        // The email is written only after the API accepts it, so a refused attempt
                        // leaves the stored user as it was.
                        storeEmail();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    } else {
                        Toast.makeText(LoginActivity.this, js.get("message").getAsString(), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        });

        findViewById(R.id.btChangePwd).setOnClickListener(view -> {
            // Unlike login, the email is stored here before any check with the API.
            storeEmail();
            startActivity(new Intent(this, ChangePasswordActivity.class).putExtra("pwd", etPwd.getText().toString()));
        });
    }

    private void storeEmail() {
        getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE).edit()
                .putString("email", etEmail.getText().toString()).apply();
    }
}
