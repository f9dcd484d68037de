/*
 * Checks the screens after sign-in against the school portal: MainActivity's tabs, drawer and
 * header, home data, grades, occurrences, monthly classes, profile, virtual ID card and log-off.
 * Each test stores a login through Screens.signIn and starts MainActivity directly. tab clicks a
 * bottom item and returns the fragment then in container_content. Screens.list waits until a list
 * holds the expected number of rows, all bound. Two students in two cities supply the differing
 * cases.
 */
package br.net.telterio.diariosincronizado.paisonline;

import static br.net.telterio.diariosincronizado.paisonline.Screens.list;
import static br.net.telterio.diariosincronizado.paisonline.Screens.row;
import static br.net.telterio.diariosincronizado.paisonline.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.activity.MainActivity;
import br.net.telterio.diariosincronizado.paisonline.activity.ProfileActivity;
import br.net.telterio.diariosincronizado.paisonline.activity.ValidationActivity;
import br.net.telterio.diariosincronizado.paisonline.activity.VirtualID;
import br.net.telterio.diariosincronizado.paisonline.activity.ui.login.LoginActivity;
import br.net.telterio.diariosincronizado.paisonline.fragment.ClassesFragment;
import br.net.telterio.diariosincronizado.paisonline.fragment.HomeFragment;
import br.net.telterio.diariosincronizado.paisonline.fragment.NotesFragment;
import br.net.telterio.diariosincronizado.paisonline.fragment.OccurencesFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolDataScreensTest {

    /**
     * Screens.signIn makes a real login request and stores the token and name, so MainActivity
     * starts as it would after the login screen.
     */
    private MainActivity main(String login, String password, String url) {
        Screens.signIn(login, password, url);
        return Screens.start(MainActivity.class);
    }

    private Fragment tab(MainActivity main, int item) {
        main.findViewById(item).performClick();
        // With a condition that is already true, the wait skips its loop and only idles the main
        // looper once, which lets the tab's fragment transaction run before the lookup.
        Screens.waitUntil(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    /** Draws a frame, as the screen would, so that the drawer's slide goes on. */
    private static boolean drawn(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Returns true so it can be chained inside a waitUntil condition; the frame goes into a
        // throwaway bitmap the size of the view.
        return true;
    }

    /**
     * Runs the drawer menu item's action directly, without opening the drawer first.
     */
    private void drawerItem(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void mainScreenTabsDrawerHeaderAndBack() {
        MainActivity main = main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header texts are read only after the photo has been set as a rounded drawable.
        Screens.waitUntil(() -> ((ImageView) header.findViewById(R.id.app_usercover)).getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("Ana Souza", text(header, R.id.app_username));
        assertEquals("ID: 101", text(header, R.id.app_usermail));
        assertEquals("Início", text(main.getWindow().getDecorView(), R.id.content_title_fragment));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_content) instanceof HomeFragment);

        // Item ids do not match the screens they open: navigation_contact shows grades,
        // navigation_notifications shows occurrences and navigation_places shows classes, as these
        // asserts pin down.
        assertTrue(tab(main, R.id.navigation_contact) instanceof NotesFragment);
        assertEquals("Notas", text(main.getWindow().getDecorView(), R.id.content_title_fragment));
        assertTrue(tab(main, R.id.navigation_notifications) instanceof OccurencesFragment);
        assertEquals("Ocorrências", text(main.getWindow().getDecorView(), R.id.content_title_fragment));
        assertTrue(tab(main, R.id.navigation_places) instanceof ClassesFragment);
        assertEquals("Aulas", text(main.getWindow().getDecorView(), R.id.content_title_fragment));
        // The options menu must report the settings item as handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The home item here keeps ClassesFragment in place and opens the drawer instead, which
        // the next wait checks.
        assertTrue(tab(main, R.id.navigation_home) instanceof ClassesFragment);
        // The drawer slides open over several frames; drawing the window on each poll lets the
        // slide advance until it reports open.
        Screens.waitUntil(() -> drawn(main.getWindow().getDecorView()) && drawer.isDrawerOpen(GravityCompat.START));
        // Back while the drawer is open must close it and leave the activity running.
        main.onBackPressed();
        Screens.waitUntil(() -> drawn(main.getWindow().getDecorView()) && !drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeShowsTheStudentsSchoolData() {
        View home = main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA).findViewById(R.id.container_content);
        // The school image marks that the home data has arrived, so the texts below are read only
        // after it.
        Screens.waitUntil(() -> ((ImageView) home.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals("Olá, Ana Souza", text(home, R.id.student_name));
        assertEquals("E. M. Monteiro Lobato", text(home, R.id.school_name));
        assertEquals("Lagoa Azul,MG", text(home, R.id.school_location));
        assertEquals("Manhã", text(home, R.id.turno_label));
        assertEquals("Ensino Fundamental", text(home, R.id.ensino_label));
        assertEquals("6º Ano A", text(home, R.id.turma_label));
        assertEquals("2026", text(home, R.id.ano_label));
        assertEquals("345", text(home, R.id.matricula_label));
        assertEquals("Cursando", text(home, R.id.situacao_label));
        assertEquals("02/02/2026", text(home, R.id.data_label));
    }

    @Test
    public void homeRulesForAnEmptyEnrolmentNoStatusAndARefusedToken() {
        View home = main(Screens.BRUNO, Screens.BRUNO_PASSWORD, Screens.SERRA).findViewById(R.id.container_content);
        Screens.waitUntil(() -> ((ImageView) home.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals("Olá, Bruno Lima", text(home, R.id.student_name));
        // An empty enrolment number shows as "-" and a missing status as "Matriculado".
        assertEquals("-", text(home, R.id.matricula_label));
        assertEquals("Matriculado", text(home, R.id.situacao_label));

        // commit writes the refused token before the new MainActivity reads it.
        Screens.prefs().edit().putString("tokenLogin", "expirado").commit();
        View refused = Screens.start(MainActivity.class).findViewById(R.id.container_content);
        // The greeting still appears with the refused token; settle then waits for every
        // background task, so the empty school name and image below are final rather than merely
        // late.
        Screens.waitUntil(() -> text(refused, R.id.student_name).equals("Olá, Bruno Lima"));
        Screens.settle();
        assertEquals("", text(refused, R.id.school_name));
        assertEquals(null, ((ImageView) refused.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void notesListTheGradesAndTheChosenEnrolment() {
        MainActivity main = main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        View notes = tab(main, R.id.navigation_contact).getView();
        // Five rows for the current enrolment: row 0 has the subject as title, row 1 repeats it
        // with a trailing space beside grade and absences, and row 2 gives the result.
        RecyclerView grades = list(notes, R.id.list_notes_recycler, 5);
        assertEquals("Matemática", row(grades, 0, R.id.card_ocu_title));
        assertEquals("Matemática ", row(grades, 1, R.id.card_ocu_status));
        assertEquals("8.5", row(grades, 1, R.id.card_ind_note));
        assertEquals("2", row(grades, 1, R.id.card_ind_falta));
        assertEquals("Situação: Aprovado", row(grades, 2, R.id.card_ocu_status));
        Spinner enrolments = notes.findViewById(R.id.spinnerEscola);
        // Three enrolments, each shown as school name and year; item 2 is the 2025 one.
        assertEquals(3, enrolments.getAdapter().getCount());
        assertEquals("E. M. Monteiro Lobato - 2025", enrolments.getAdapter().getItem(2));

        // Selecting it reloads the grades; waiting for two rows tells the new list apart from the
        // old five-row one.
        enrolments.setSelection(2);
        RecyclerView earlier = list(notes, R.id.list_notes_recycler, 2);
        assertEquals("Ciências", row(earlier, 0, R.id.card_ocu_title));
        assertEquals("9.0", row(earlier, 1, R.id.card_ind_note));
        assertEquals("1", row(earlier, 1, R.id.card_ind_falta));
    }

    @Test
    public void notesOfAnEnrolmentWhoseClassHasNoNumber() {
        View notes = tab(main(Screens.BRUNO, Screens.BRUNO_PASSWORD, Screens.SERRA), R.id.navigation_contact).getView();
        assertEquals("História", row(list(notes, R.id.list_notes_recycler, 2), 0, R.id.card_ocu_title));
        Spinner enrolments = notes.findViewById(R.id.spinnerEscola);
        // An enrolment whose class has no number still gets a spinner entry in the school-and-year
        // form.
        assertEquals("E. E. Castro Alves - 2026", enrolments.getAdapter().getItem(1));
    }

    @Test
    public void occurrencesListTheStudentsOccurrences() {
        View occurrences = tab(main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA), R.id.navigation_notifications).getView();
        RecyclerView list = list(occurrences, R.id.list_occurrences_recycler, 2);
        assertEquals("Advertência", row(list, 0, R.id.card_ocu_title));
        assertEquals("Conversa durante a aula", row(list, 0, R.id.card_ocu_status));
        // An occurrence without a description shows "Não informado".
        assertEquals("Não informado", row(list, 1, R.id.card_ocu_status));
    }

    @Test
    public void classesOfEachMonthFeedbackAndAnEmptyMonth() {
        View classes = tab(main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA), R.id.navigation_places).getView();
        // The tab opens on a month with a single class.
        assertEquals("Acolhimento da turma", row(list(classes, R.id.list_classes_recycler, 1), 0, R.id.card_cla_status));

        // Choosing March reloads the list with two classes; row 1 shows a prompt and its date.
        classes.findViewById(R.id.btn_class_mar).performClick();
        RecyclerView march = list(classes, R.id.list_classes_recycler, 2);
        assertEquals("Frações equivalentes", row(march, 0, R.id.card_cla_status));
        assertEquals("Clique para abrir os exercícios", row(march, 1, R.id.card_cla_status));
        assertEquals("12/03/2026", row(march, 1, R.id.card_cla_data));
        // The feedback button's success dialog is read without waiting, so it must be up as soon
        // as the click returns.
        march.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals("Feedback enviado com sucesso!", Screens.dialogText());

        // July has no classes: a dialog says so, and the adapter ends up empty rather than keeping
        // March's rows.
        classes.findViewById(R.id.btn_class_jul).performClick();
        Screens.waitUntil(() -> "Nenhuma aula registrada!".equals(Screens.dialogText()));
        assertEquals(0, ((RecyclerView) classes.findViewById(R.id.list_classes_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aMonthStillLoadingGivesWayToTheNextMonthOrTab() throws Exception {
        MainActivity main = main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        View classes = tab(main, R.id.navigation_places).getView();
        RecyclerView list = list(classes, R.id.list_classes_recycler, 1);
        // settle lets the first month's load finish before the race below begins.
        Screens.settle();
        classes.findViewById(R.id.btn_class_mar).performClick();
        // tasksDone waits on the background side only, so March's task is finished but its
        // delivery to the main thread is still pending.
        Screens.tasksDone();
        // Blocks the serial executor, so July's task queued next cannot start until the latch
        // counts down.
        CountDownLatch july = Screens.holdTasks();
        classes.findViewById(R.id.btn_class_jul).performClick();
        // Idling now delivers March's result after July was already chosen; the list must still
        // hold the first month's single row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("March came too late", 1, list.getAdapter().getItemCount());

        // Releasing July and then switching tabs leaves July's result to arrive after the classes
        // fragment is replaced; settle runs it, and the occurrences fragment must still be the one
        // shown.
        july.countDown();
        Screens.tasksDone();
        main.findViewById(R.id.navigation_notifications).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Screens.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_content) instanceof OccurencesFragment);
    }

    @Test
    public void profileListsTheStudentsFacts() {
        MainActivity main = main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        drawerItem(main, R.id.nav_profile);
        // Six facts as title and value rows; a missing value shows "Não informado", and in row 5
        // the title itself does.
        RecyclerView facts = list(Screens.follow(ProfileActivity.class).getWindow().getDecorView(), R.id.list_profile_recycler, 6);
        assertEquals("Nome Mãe", row(facts, 1, R.id.card_ocu_title));
        assertEquals("Maria Souza", row(facts, 1, R.id.card_ocu_status));
        assertEquals("Não informado", row(facts, 3, R.id.card_ocu_status));
        assertEquals("Bolsa Família", row(facts, 4, R.id.card_ocu_title));
        assertEquals("Sim", row(facts, 4, R.id.card_ocu_status));
        assertEquals("Não informado", row(facts, 5, R.id.card_ocu_title));
    }

    @Test
    public void virtualIdShowsTheStudentAndADecodableQrCode() throws Exception {
        MainActivity main = main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        // nav_slideshow opens the virtual ID card, which follow checks.
        drawerItem(main, R.id.nav_slideshow);
        View card = Screens.follow(VirtualID.class).getWindow().getDecorView();
        // The card is read only once the photo, the QR code and the labelled name are all present.
        Screens.waitUntil(() -> ((ImageView) card.findViewById(R.id.id_carteira_profile)).getDrawable() != null
                && ((ImageView) card.findViewById(R.id.qrcode_aluno)).getDrawable() != null
                && text(card, R.id.virtual_id_name).startsWith("Nome"));
        assertEquals("Nome: Ana Souza", text(card, R.id.virtual_id_name));
        assertEquals("Pai: José Souza", text(card, R.id.virtual_id_pai));
        assertEquals("Mãe: Maria Souza", text(card, R.id.virtual_id_mae));
        assertEquals("Data de Nascimento: 12/05/2014", text(card, R.id.virtual_id_nascimento));
        assertEquals("NIS: 12345678901", text(card, R.id.virtual_id_nis));
        assertEquals("Prefeitura Municipal de Lagoa Azul", text(card, R.id.id_prefeitura_mun));
        assertEquals("Secretaria Municipal de Educação", text(card, R.id.id_secretaria));
        assertEquals("Acesse: http://lagoaazul.portal.example", text(card, R.id.virtual_id_link));
        assertTrue(card.findViewById(R.id.virtual_id_area).getBackground() instanceof BitmapDrawable);

        // ZXing decodes the QR bitmap's ARGB pixels and throws if it finds no code, so the test
        // fails unless the image is a readable code holding the same link the card shows.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_aluno)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("http://lagoaazul.portal.example", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void logOffClearsTheLoginAndOpensLogin() {
        MainActivity main = main(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        // nav_send logs off: MainActivity finishes, LoginActivity is asked for next, and the
        // stored login and token are emptied.
        drawerItem(main, R.id.nav_send);
        assertTrue(main.isFinishing());
        Screens.follow(LoginActivity.class);
        assertEquals("", Screens.prefs().getString("userLogin", ""));
        assertEquals("", Screens.prefs().getString("tokenLogin", ""));
        // With the login gone, ValidationActivity must send a fresh start to LoginActivity again.
        Screens.start(ValidationActivity.class);
        Screens.follow(LoginActivity.class);
    }
}
