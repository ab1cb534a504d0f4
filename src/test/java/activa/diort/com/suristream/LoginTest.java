/*
 * Covers the two ways out of LoginActivity. One changes the password from the login screen, after
 * which the old password is refused and the new one logs in. The other checks what
 * ChangePasswordActivity refuses, locally and from the API. The stub keeps a changed password in
 * memory for as long as it runs, and it is started once per run, so later tests in the same run
 * see that change.
 */
package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ApiTestBase {

    @Test
    public void passwordChangedFromLoginWorksAtNextLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        // The stub lower-cases the email before lookup, so this capitalised address still finds
        // its user.
        type(login, R.id.email, "Luis@example.com");
        // This password reaches the change screen as the "pwd" extra and is not typed there again.
        type(login, R.id.password, "luis2026");
        login.findViewById(R.id.btChangePwd).performClick();
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        type(change, R.id.pwd, "nueva2027");
        type(change, R.id.confpwd, "nueva2027");
        change.findViewById(R.id.btChangePWD).performClick();
        idle();
        assertEquals(change.getString(R.string.datos_guardados), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(change.isFinishing());

        login.findViewById(R.id.btLogin).performClick();
        idle();
        // The old password is still in the field, and the stub now refuses it.
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.password, "nueva2027");
        login.findViewById(R.id.btLogin).performClick();
        idle();
        next(login, MainActivity.class);
    }

    @Test
    public void changeRefusesMismatchShortWrongOldPasswordAndNoAnswer() {
        loggedIn("ana@example.com");
        // The "pwd" extra is not the stored password, so the third case passes the local checks
        // and is refused by the API.
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent().putExtra("pwd", "no-es-la"));
        String[][] cases = {
                {"abcdef1", "abcdef2", change.getString(R.string.password_mismatch)},
                {"abc", "abc", change.getString(R.string.error_invalid_password)},
                {"abcdef1", "abcdef1", "Usuario o contraseña incorrectos"},
        };
        for (String[] c : cases) {
            type(change, R.id.pwd, c[0]);
            type(change, R.id.confpwd, c[1]);
            change.findViewById(R.id.btChangePWD).performClick();
            idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Same click as the last case, now answered with 404, so the back-end error is shown.
        Utility.UrlHttps = BuildConfig.BASE_URL + "none/";
        change.findViewById(R.id.btChangePWD).performClick();
        idle();
        assertEquals(change.getString(R.string.error_back_end), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());
    }
}
