/*
 * Sets up process-wide services when the app starts: push messaging through OneSignal with a
 * handler for opened notifications, a private preferences store, and a TLS 1.2 context after
 * Google Play services refreshes the security provider. It also keeps the last notification and a
 * received flag, which other code sets and reads through the accessors.
 */
package br.net.telterio.diariosincronizado.paisonline.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.handler.NotificationHandlerDiario;

import com.google.android.gms.security.ProviderInstaller;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import javax.net.ssl.SSLContext;

public class DiarioAlunoApplication extends Application {


    private String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private String TAG = "LogInit";
    private NotificationHandlerDiario handlerPush;
    private boolean hasNotification;
    private OSNotification textNotification;
    private SharedPreferences sharedPref;
    private SSLContext sslContext ;
    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.promptForPushNotifications();
        // Verbose SDK output goes to logcat, while no SDK messages are shown on screen as alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        handlerPush = new NotificationHandlerDiario(this);
        OneSignal.setNotificationOpenedHandler(handlerPush);

        sharedPref = getSharedPreferences(  getString(R.string.app_name_shared), Context.MODE_PRIVATE);
        // One catch covers every step, so if the provider install fails the SSLContext is never
        // built and only a debug log remains.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();

        } catch (Exception e) {
            Log.d(TAG,"Erro no ssl do app");
        }

    }

    public void setHasNotification(boolean val){
        hasNotification = val;
    }

    /**
     * Each call replaces the stored notification, so only the latest one is kept.
     */
    public void setMessageNotification(OSNotification notification){
       this.textNotification = notification;
    }

    public synchronized boolean hasNotificationReceived() {
        return hasNotification;
    }

    public synchronized OSNotification getNotificationText() {
        return textNotification;
    }
}
