/*
 * Drives the exercise screens end to end under Robolectric, with the test accounts and city
 * addresses Screens supplies. exercises signs in, triggers the drawer's exercise item and follows
 * into Exercises. resolve finds a to-do card by title and follows into ResolveExercise. pick
 * clicks an option card, and answer checks a radio button and presses Next. Tests share state
 * through the app's preferences, such as tokenJWT, idExercise and optionExercise.
 * Screens.holdTasks hands back a latch that keeps background work waiting, so a test can check the
 * main thread's view before that work ends.
 */
package br.net.telterio.diariosincronizado.paisonline;

import static br.net.telterio.diariosincronizado.paisonline.Screens.list;
import static br.net.telterio.diariosincronizado.paisonline.Screens.row;
import static br.net.telterio.diariosincronizado.paisonline.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.activity.Exercises;
import br.net.telterio.diariosincronizado.paisonline.activity.MainActivity;
import br.net.telterio.diariosincronizado.paisonline.activity.ResolveExercise;
import br.net.telterio.diariosincronizado.paisonline.fragment.ClassesFragment;

import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

    /** Signed in, then the drawer's exercise item: the exercise sign-in opens Exercises. */
    private Exercises exercises(String login, String password, String url) {
        Screens.signIn(login, password, url);
        MainActivity main = Screens.start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exercicio, 0);
        // The exercise sign-in completes later, so the test polls until an activity start is
        // queued; only then is the stored token, 32 characters long, in place.
        Screens.waitUntil(() -> shadowOf(Screens.context()).peekNextStartedActivity() != null);
        assertEquals(32, Screens.prefs().getString("tokenJWT", "").length());
        // The queued start must be Exercises; the returned screen is settled before any card is
        // read.
        Exercises exercises = Screens.follow(Exercises.class);
        Screens.settle();
        return exercises;
    }

    private static RecyclerView cards(Exercises exercises, int rows) {
        return list(exercises.getWindow().getDecorView(), R.id.list_exercicios_recycler, rows);
    }

    private static View button(RecyclerView list, int position, int id) {
        // If the row at that position has no bound holder yet, this throws before the click.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Opens an exercise from the to-do list with its Resolver button. */
    private static ResolveExercise resolve(Exercises exercises, String title) {
        RecyclerView list = exercises.findViewById(R.id.list_exercicios_recycler);
        // Cards arrive after the screen opens, so the scan waits until the list has rows and
        // position 0 is bound.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        // Scans from position 0 until a card's title equals title, so the title must be in the
        // to-do list.
        int position = 0;
        while (!row(list, position, R.id.card_cla_title).equals(title)) {
            position++;
        }
        button(list, position, R.id.exercicio_btn_resolve).performClick();
        ResolveExercise resolve = Screens.follow(ResolveExercise.class);
        // The question view fills in later, so the helper waits for the exercise title before
        // returning.
        Screens.waitUntil(() -> text(resolve.getWindow().getDecorView(), R.id.exercise_title).equals(title));
        return resolve;
    }

    /** Clicks an option's card, which keeps its position as an answer. */
    private static void pick(ResolveExercise resolve, int option) {
        RecyclerView cards = resolve.findViewById(R.id.list_exercicios_resolve_recycler);
        // Option cards bind after the exercise loads, so the click waits for that position's
        // holder.
        Screens.waitUntil(() -> cards.findViewHolderForAdapterPosition(option) != null);
        cards.findViewHolderForAdapterPosition(option).itemView.performClick();
    }

    private static void answer(ResolveExercise resolve, int option) {
        ((RadioButton) ((RadioGroup) resolve.findViewById(R.id.radio_grupoQuestoes)).getChildAt(option)).performClick();
        // Next records the checked radio button and moves to the following question, or asks to
        // send after the last one.
        resolve.findViewById(R.id.resolve_next).performClick();
        Screens.waitUntil(() -> true);
    }

    @Test
    public void theClassCardSignsInToExercises() {
        // From the classes tab, btn_class_mar yields two class cards; clicking the second must
        // queue Exercises, a path besides the drawer item.
        Screens.signIn(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        MainActivity main = Screens.start(MainActivity.class);
        main.findViewById(R.id.navigation_places).performClick();
        Screens.settle();
        View classes = ((ClassesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_content)).getView();
        classes.findViewById(R.id.btn_class_mar).performClick();
        list(classes, R.id.list_classes_recycler, 2).findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.waitUntil(() -> shadowOf(Screens.context()).peekNextStartedActivity() != null);
        Screens.follow(Exercises.class);
    }

    @Test
    public void aRefusedExerciseSignInOpensNothing() {
        Screens.signIn(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        // Replaces the stored password with another Base64 value, which the exercise server
        // refuses; the empty token then keeps any activity from starting.
        Screens.prefs().edit().putString("passLogin", "ZXJyYWRh").commit();
        MainActivity main = Screens.start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exercicio, 0);
        Screens.settle();
        assertNull(shadowOf(Screens.context()).peekNextStartedActivity());
        assertEquals("", Screens.prefs().getString("tokenJWT", ""));
    }

    @Test
    public void theThreeListsAndTheirTabs() {
        Exercises exercises = exercises(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        View screen = exercises.getWindow().getDecorView();
        // The header counters fill in after the lists load; this account has one exercise in each
        // of the three lists.
        Screens.waitUntil(() -> text(screen, R.id.exercicio_respondida).equals("1") && text(screen, R.id.exercicio_naorespondida).equals("1"));
        assertEquals("1", text(screen, R.id.exercicio_a_fazer));
        RecyclerView list = cards(exercises, 1);
        assertEquals("Atividades", row(list, 0, R.id.card_cla_data));
        // The to-do card's status joins description, start and end on separate lines, with the
        // times as day/month/year hours:minutes.
        assertEquals("Descrição: Exercícios de frações\n\nInicio em: 01/02/2026 00:00\nTérmino até: 31/12/2099 00:00",
                row(list, 0, R.id.card_cla_status));
        assertEquals(View.VISIBLE, button(list, 0, R.id.exercicio_btn_download).getVisibility());

        // The sent tab shows the answered exercise with a short sent message and a button for
        // viewing its answers.
        exercises.findViewById(R.id.exer_l_respondida).performClick();
        list = cards(exercises, 1);
        assertEquals("Leitura", row(list, 0, R.id.card_cla_title));
        assertEquals("Atividade enviada!", row(list, 0, R.id.card_exercico_status));
        assertEquals("Visualizar respostas", row(list, 0, R.id.exercicio_btn_resolve));

        // The not-answered tab shows the expired exercise; its button stores id 2 in idExercise
        // before opening ResolveExercise.
        exercises.findViewById(R.id.exer_l_nrespondida).performClick();
        list = cards(exercises, 1);
        assertEquals("Geometria", row(list, 0, R.id.card_cla_title));
        assertEquals("Prazo de entrega já expirou!", row(list, 0, R.id.card_exercico_status));
        button(list, 0, R.id.exercicio_btn_resolve).performClick();
        assertEquals(2, Screens.prefs().getInt("idExercise", 0));
        Screens.follow(ResolveExercise.class);

        // Back on the to-do tab, the download button stores id 1 and also opens ResolveExercise.
        exercises.findViewById(R.id.exer_l_fazer).performClick();
        button(cards(exercises, 1), 0, R.id.exercicio_btn_download).performClick();
        assertEquals(1, Screens.prefs().getInt("idExercise", 0));
        Screens.follow(ResolveExercise.class);
    }

    @Test
    public void anEmptyListSaysSo() {
        // This account has no exercises: on opening, a dialog says there are none not answered,
        // and the not-answered tab then says there are none and shows an empty list.
        Exercises exercises = exercises(Screens.BRUNO, Screens.BRUNO_PASSWORD, Screens.SERRA);
        Screens.waitUntil(() -> "Não existem atividades não respondidas".equals(Screens.dialogText()));
        exercises.findViewById(R.id.exer_l_nrespondida).performClick();
        assertEquals("Não existem atividades", Screens.dialogText());
        assertEquals(0, ((RecyclerView) exercises.findViewById(R.id.list_exercicios_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void resolvingShowsTheQuestionsAndZoomsAnImage() throws Exception {
        RecyclerView toDo = cards(exercises(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA), 1);
        // The question load is held by the latch until ResolveExercise exists, then released and
        // waited for.
        CountDownLatch questions = Screens.holdTasks();
        button(toDo, 0, R.id.exercicio_btn_resolve).performClick();
        ResolveExercise resolve = Screens.follow(ResolveExercise.class);
        questions.countDown();
        Screens.tasksDone();
        // A second hold keeps the image download pending, so the first question's checks run while
        // the image view is still empty.
        CountDownLatch images = Screens.holdTasks();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = resolve.getWindow().getDecorView();
        assertEquals("Respostas até: 31/12/2099 00:00", text(screen, R.id.exercise_date));
        assertEquals("Questão: 1/2", text(screen, R.id.exercise_status));
        assertEquals("Quanto é 1/2 + 1/2?", text(screen, R.id.exercise_question));
        RadioGroup options = resolve.findViewById(R.id.radio_grupoQuestoes);
        // Three radio buttons for the first question; the score line stays hidden for an exercise
        // not yet answered.
        assertEquals(3, options.getChildCount());
        assertEquals("1", ((RadioButton) options.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, resolve.findViewById(R.id.exercise_status_respostas).getVisibility());

        ImageView image = (ImageView) ((LinearLayout) resolve.findViewById(R.id.exercise_images)).getChildAt(0);
        assertNull("the image downloads off the main thread", image.getDrawable());
        images.countDown();
        Screens.waitUntil(() -> image.getDrawable() != null);
        // Once released, the image shows a 24-pixel-wide bitmap, and clicking it opens a zoom
        // dialog that shows it too.
        assertEquals(24, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) zoom.findViewById(R.id.show_image_src)).getDrawable());

        answer(resolve, 1);
        assertEquals("Questão: 2/2", text(screen, R.id.exercise_status));
        assertEquals("Qual fração é maior?", text(screen, R.id.exercise_question));
        // Answering with radio 1 stores '1' as the answer string so far, without the comma a card
        // pick adds.
        assertEquals("1", Screens.prefs().getString("optionExercise", ""));
    }

    @Test
    public void nextBeforeAnyExerciseArrivedDoesNothing() {
        exercises(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        // With idExercise 99, no exercise arrives, and Next must leave the screen open instead of
        // finishing it.
        Screens.prefs().edit().putInt("idExercise", 99).commit();
        ResolveExercise resolve = Screens.start(ResolveExercise.class);
        Screens.settle();
        resolve.findViewById(R.id.resolve_next).performClick();
        assertFalse(resolve.isFinishing());
    }

    @Test
    public void anAnsweredExerciseShowsItsScoreAndAnswers() {
        Exercises exercises = exercises(Screens.ANA, Screens.ANA_PASSWORD, Screens.LAGOA);
        exercises.findViewById(R.id.exer_l_respondida).performClick();
        button(cards(exercises, 1), 0, R.id.exercicio_btn_resolve).performClick();
        ResolveExercise resolve = Screens.follow(ResolveExercise.class);
        View screen = resolve.getWindow().getDecorView();
        // The sent exercise shows the server's score of one right and one wrong and checks each
        // stored answer.
        Screens.waitUntil(() -> text(screen, R.id.exercise_status_respostas).equals("Acertos: 1 | Erros: 1"));
        RadioGroup options = resolve.findViewById(R.id.radio_grupoQuestoes);
        // Radio button ids equal their positions, so the checked id reads back the stored digit: 0
        // on question 1, then 1 on question 2.
        Screens.waitUntil(() -> options.getCheckedRadioButtonId() == 0);
        resolve.findViewById(R.id.resolve_next).performClick();
        Screens.waitUntil(() -> text(screen, R.id.exercise_status).equals("Questão: 2/2"));
        assertEquals(1, options.getCheckedRadioButtonId());
        resolve.findViewById(R.id.resolve_next).performClick();
        // Next on the last question of an answered exercise closes the screen.
        assertTrue(resolve.isFinishing());
    }

    @Test
    public void sendingKeepsTheLastAnswerOfEachQuestionAndTheServerScoresIt() {
        ResolveExercise resolve = resolve(exercises(Screens.BRUNO, Screens.BRUNO_PASSWORD, Screens.SERRA), "História do Brasil");
        // A card pick stores ',1'; the radio answer for the same question then replaces it, so
        // only the last answer of each question is sent.
        pick(resolve, 1);
        assertEquals(",1", Screens.prefs().getString("optionExercise", ""));
        answer(resolve, 0);
        answer(resolve, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja salvar e enviar as respostas?", shadowOf(confirm).getMessage().toString());
        // Confirming sends on a background task held by the latch, so the screen stays open until
        // the latch is released.
        CountDownLatch sending = Screens.holdTasks();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the answers go out off the main thread", resolve.isFinishing());
        sending.countDown();
        Screens.waitUntil(resolve::isFinishing);

        ResolveExercise answered = Screens.start(ResolveExercise.class);
        // Reopening the exercise shows the server's score for the answers sent: two right, none
        // wrong.
        Screens.waitUntil(() -> text(answered.getWindow().getDecorView(), R.id.exercise_status_respostas).equals("Acertos: 2 | Erros: 0"));
    }

    @Test
    public void theFinishButtonSendsTheAnswers() {
        ResolveExercise resolve = resolve(exercises(Screens.BRUNO, Screens.BRUNO_PASSWORD, Screens.SERRA), "Geografia");
        pick(resolve, 0);
        answer(resolve, 1);
        answer(resolve, 0);
        // Declining the confirm dialog leaves the screen open. The finish button then sends
        // without asking again and closes it at once. The reopened exercise shows one right and
        // one wrong.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        resolve.findViewById(R.id.resolve_finish).performClick();
        assertTrue(resolve.isFinishing());

        ResolveExercise answered = Screens.start(ResolveExercise.class);
        Screens.waitUntil(() -> text(answered.getWindow().getDecorView(), R.id.exercise_status_respostas).equals("Acertos: 1 | Erros: 1"));
        assertFalse(text(answered.getWindow().getDecorView(), R.id.exercise_title).isEmpty());
    }
}
