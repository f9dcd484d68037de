/*
 * Drives the launch flow under Robolectric. With nothing stored, the validation screen finishes
 * itself and hands off to login. After signing in, launching it again hands off to the main screen
 * instead.
 */
package br.net.telterio.diariosincronizado.paisonline;

import static org.junit.Assert.assertTrue;

import br.net.telterio.diariosincronizado.paisonline.activity.MainActivity;
import br.net.telterio.diariosincronizado.paisonline.activity.ValidationActivity;
import br.net.telterio.diariosincronizado.paisonline.activity.ui.login.LoginActivity;
import br.net.telterio.diariosincronizado.paisonline.app.DiarioAlunoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshStartOpensLoginAndStoredLoginOpensMain() {
        assertTrue(Screens.context() instanceof DiarioAlunoApplication);
        assertTrue(Screens.start(ValidationActivity.class).isFinishing());
        Screens.follow(LoginActivity.class);

        // Signing in must come before the second start, because that start is expected to find the
        // stored login and route to MainActivity.
        Screens.signIn(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        Screens.start(ValidationActivity.class);
        Screens.follow(MainActivity.class);
    }
}
