/*
 * Exercises the login view model: form checks through loginDataChanged and the sign-in outcome
 * through login. Each value is read back from its LiveData right after the call. A single model
 * instance serves every call, so each assertion sees what the latest call stored.
 */
package br.net.telterio.diariosincronizado.paisonline.activity.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    private final LoginViewModel model = new LoginViewModelFactory().create(LoginViewModel.class);

    private LoginFormState form(String user, String password) {
        model.loginDataChanged(user, password);
        return model.getLoginFormState().getValue();
    }

    @Test
    public void formRules() {
        assertEquals(Integer.valueOf(R.string.invalid_username), form("  ", "girassol7").getUsernameError());
        assertEquals(Integer.valueOf(R.string.invalid_username), form("ana@", "girassol7").getUsernameError());
        // Five characters fail the password rule. The lines below show that six pass and that
        // whitespace padding does not count towards the six.
        assertEquals(Integer.valueOf(R.string.invalid_password), form("ana@escola.example", "12345").getPasswordError());
        // A username with a space and no at sign passes, while one ending in a bare at sign fails.
        assertNull(form("ana souza", "123456").getUsernameError());
        assertTrue(form("ana souza", "123456").isDataValid());
        assertFalse(form("ana souza", "     1").isDataValid());
    }

    @Test
    public void loginSignsInAtThePortal() {
        model.login(Screens.ANA, Screens.ANA_PASSWORD);
        assertEquals("Ana Souza", model.getLoginResult().getValue().getSuccess().getDisplayName());

        // A wrong password leaves success null and sets the login_failed message instead.
        model.login(Screens.BRUNO, "errada");
        assertNull(model.getLoginResult().getValue().getSuccess());
        assertEquals(Integer.valueOf(R.string.login_failed), model.getLoginResult().getValue().getError());
    }
}
