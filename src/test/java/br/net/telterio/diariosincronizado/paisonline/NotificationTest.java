/*
 * Imitates a tap on a push notification by starting OneSignal's NotificationOpenedReceiver with a
 * payload built like the one it receives, then waits for the application's hasNotificationReceived
 * flag. A payload with additional data and one without it must both set the flag.
 */
package br.net.telterio.diariosincronizado.paisonline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import br.net.telterio.diariosincronizado.paisonline.app.DiarioAlunoApplication;

import com.onesignal.NotificationOpenedReceiver;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** What a tap on a push notification sends: OneSignal's payload, its "custom" object and data "a". */
    private void open(JSONObject additionalData) throws Exception {
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString());
        if (additionalData != null) {
            custom.put("a", additionalData);
        }
        // The custom object goes in as JSON text, not as a nested object, and holds a new random
        // id on each call plus the data under "a" when given.
        JSONObject payload = new JSONObject().put("alert", "Nova nota lançada").put("title", "Diário").put("custom", custom.toString());
        Intent tap = new Intent(Screens.context(), NotificationOpenedReceiver.class)
                .putExtra("onesignalData", payload.toString()).putExtra("androidNotificationId", 7);
        Robolectric.buildActivity(NotificationOpenedReceiver.class, tap).create();
    }

    @Test
    public void anOpenedNotificationReachesTheHandler() throws Exception {
        DiarioAlunoApplication app = (DiarioAlunoApplication) Screens.context();
        // The flag starts false, so the later wait shows that the tap is what set it.
        assertFalse(app.hasNotificationReceived());
        open(new JSONObject().put("customkey", "notas"));
        Screens.waitUntil(app::hasNotificationReceived);
    }

    @Test
    public void aNotificationWithoutDataFlagsTheApplicationToo() throws Exception {
        DiarioAlunoApplication app = (DiarioAlunoApplication) Screens.context();
        open(null);
        Screens.waitUntil(app::hasNotificationReceived);
    }
}
