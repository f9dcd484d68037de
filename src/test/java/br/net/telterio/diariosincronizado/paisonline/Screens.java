package br.net.telterio.diariosincronizado.paisonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests do as a user would: start screens, wait for the app's background tasks, read
 * dialogs, and keep a sign-in made at the stand-in portal the way the login screen keeps it.
 */
public final class Screens {
    public static final String ANA = "ana souza", ANA_PASSWORD = "girassol7", LAGOA = "https://lagoaazul.school-portal.example/";
    public static final String BRUNO = "bruno lima", BRUNO_PASSWORD = "ipe-roxo9", SERRA = "https://serradourada.school-portal.example/";

    static {
        // The stand-in servers start beside the tests (pom.xml); wait until they answer.
        for (int i = 0; i < 150 && !listening(); i++) {
            sleep(100);
        }
    }

    private Screens() {
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.app_name_shared), Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Waits until the app's background tasks and what they post to the main thread are all done. */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits, without running the main thread, until the background tasks started so far are done. */
    public static void tasksDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("tasks still running", done.await(10, TimeUnit.SECONDS));
    }

    /** Holds back the app's next background tasks, in their order, until the latch counts down. */
    public static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // A test that fails before counting down holds the next tests no longer than this.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return hold;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The next screen the app asked for, started as Android would start it. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a view in a row of a list, as the adapter bound it. */
    public static String row(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** The list once it holds that many rows, all bound. */
    public static RecyclerView list(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.custom_dialog_sucess_message)).getText().toString();
    }

    /** Signs in at the stand-in portal and keeps the login as LoginActivity keeps it. */
    public static void signIn(String login, String password, String url) {
        User user = new User();
        user.setLogin(login.toUpperCase().replaceAll(" ", "+"));
        user.setPassword(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
        user.setUrl(url);
        User logged = new PegeService(context(), context().getResources()).loginUser(user);
        prefs().edit().putString("userLogin", user.getLogin()).putString("passLogin", user.getPassword())
                .putString("urlLogin", url).putString("tokenLogin", logged.getToken()).putString("nameLogin", logged.getName())
                .putString("cityLogin", url.substring(url.indexOf("//") + 2, url.indexOf("."))).commit();
    }
}
