/*
 * Checks the login flow end to end: ValidationActivity hands over to LoginActivity, whose city
 * field offers a fixed list. A sign-in then either stores the login in shared preferences and
 * opens MainActivity, or shows a refusal dialog and stores nothing. The login helper fills city,
 * user and password, clicks, and returns at once. Each test then uses Screens to wait for
 * background answers and to read dialogs and preferences.
 */
package br.net.telterio.diariosincronizado.paisonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import br.net.telterio.diariosincronizado.paisonline.activity.MainActivity;
import br.net.telterio.diariosincronizado.paisonline.activity.ValidationActivity;
import br.net.telterio.diariosincronizado.paisonline.activity.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Screens.follow fails unless ValidationActivity asked for LoginActivity next, so this helper
     * also checks that hand-over on every call.
     */
    private LoginActivity login(String city, String user, String password) {
        Screens.start(ValidationActivity.class);
        LoginActivity screen = Screens.follow(LoginActivity.class);
        ((AutoCompleteTextView) screen.findViewById(R.id.city_user)).setText(city);
        ((EditText) screen.findViewById(R.id.username)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login).performClick();
        return screen;
    }

    @Test
    public void freshStartListsTheCities() {
        Screens.start(ValidationActivity.class);
        ListAdapter cities = ((AutoCompleteTextView) Screens.follow(LoginActivity.class).findViewById(R.id.city_user)).getAdapter();
        assertEquals(2, cities.getCount());
        assertEquals("Lagoa Azul", cities.getItem(0));
        assertEquals("Serra Dourada", cities.getItem(1));
    }

    @Test
    public void signingInStoresTheLoginAndOpensMain() {
        login("Lagoa Azul", "ana souza", Screens.ANA_PASSWORD);
        // Peeking leaves the intent queued, so follow can still take it and check that it names
        // MainActivity.
        Screens.waitUntil(() -> shadowOf(Screens.context()).peekNextStartedActivity() != null);
        Screens.follow(MainActivity.class);
        SharedPreferences prefs = Screens.prefs();
        // "ana souza" is upper-cased and its space turned into "+", the same rule Screens.signIn
        // applies.
        assertEquals("ANA+SOUZA", prefs.getString("userLogin", ""));
        assertEquals("Z2lyYXNzb2w3", prefs.getString("passLogin", ""));
        assertEquals(Screens.LAGOA, prefs.getString("urlLogin", ""));
        assertEquals("Ana Souza", prefs.getString("nameLogin", ""));
        // The city is cut from the portal address between "//" and the first dot; for LAGOA that
        // gives "lagoaazul".
        assertEquals("lagoaazul", prefs.getString("cityLogin", ""));
        // Only the token's length is pinned, not its value.
        assertEquals(32, prefs.getString("tokenLogin", "").length());
    }

    @Test
    public void aCityNotInTheListIsRefused() {
        login("Cidade Nova", "ana souza", Screens.ANA_PASSWORD);
        assertEquals("Selecione a cidade corretamente", Screens.dialogText());
    }

    @Test
    public void theStandInRefusesAWrongPasswordOrAStudentOfAnotherCity() {
        login("Lagoa Azul", "ana souza", "errada");
        Screens.waitUntil(() -> Screens.dialogText() != null);
        assertEquals("Verifique sua credenciais de acesso. Login incorreto!", Screens.dialogText());

        login("Serra Dourada", "ana souza", Screens.ANA_PASSWORD);
        // The first attempt's dialog is still the latest one, so waiting only for a non-null text
        // would pass before the second answer arrived.
        Screens.waitUntil(() -> "Verifique sua credenciais de acesso. Login incorreto!".equals(Screens.dialogText()));
        assertNull(shadowOf(Screens.context()).peekNextStartedActivity());
        assertEquals("", Screens.prefs().getString("userLogin", ""));
    }
}
