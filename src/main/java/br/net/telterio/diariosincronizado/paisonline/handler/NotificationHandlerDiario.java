/*
 * Reacts to a push notification being opened through OneSignal. It logs any extra data sent with
 * the notification, and the value under "customkey" when that key is present. It then marks on the
 * application object that a notification arrived.
 */
package br.net.telterio.diariosincronizado.paisonline.handler;

import android.util.Log;

import br.net.telterio.diariosincronizado.paisonline.app.DiarioAlunoApplication;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationHandlerDiario implements OneSignal.OSNotificationOpenedHandler {
    private DiarioAlunoApplication diarioApp;

    public NotificationHandlerDiario(DiarioAlunoApplication diarioAlunoApplication) {
        super();
        this.diarioApp = diarioAlunoApplication;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        OSNotificationAction.ActionType actionType = result.getAction().getType();
        JSONObject data = result.getNotification().getAdditionalData();
        String customKey;

        if (data != null) {
            // The null fallback means an absent key yields null, so the log below runs only when
            // the key exists.
            customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);

            Log.i("OneSignalContent", "Mensagem: "+data.toString());
        }

        // Set whether or not the notification carried data.
        diarioApp.setHasNotification(true);
    }
}
