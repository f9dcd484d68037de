/*
 * Checks, under Robolectric and without any network, how each list adapter binds rows parsed from
 * JSON into card views. rows turns a JSON array into beans with Gson. card creates one view holder
 * and binds it to the given positions in turn, so that rebinding a recycled holder is tested too.
 * shown reads a child's visibility. Each test builds one adapter over fixed rows and asserts the
 * texts and visibilities of its cards; the last test also checks the shared preferences the option
 * cards write.
 */
package br.net.telterio.diariosincronizado.paisonline;

import static br.net.telterio.diariosincronizado.paisonline.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.activity.ClasseAdapter;
import br.net.telterio.diariosincronizado.paisonline.activity.ExercicioAdapter;
import br.net.telterio.diariosincronizado.paisonline.activity.NotesAdapter;
import br.net.telterio.diariosincronizado.paisonline.activity.OccurencesAdapter;
import br.net.telterio.diariosincronizado.paisonline.activity.QuestionAdapter;
import br.net.telterio.diariosincronizado.paisonline.bean.Exercicio;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules by which the adapters turn the portal's rows into cards. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    /**
     * A bare activity, created and resumed by Robolectric, gives the adapters a Context, a parent
     * for their views and a place to start activities from.
     */
    private final AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Gson's fromJson parses leniently, which lets the tests write single-quoted values and
     * unquoted keys; Arrays.asList gives a fixed-size list backed by the array.
     */
    private static <T> List<T> rows(String json, Class<T[]> type) {
        return Arrays.asList(new Gson().fromJson(json, type));
    }

    /** A card bound to each position in turn, as a recycled card is; the last one shows. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View card(RecyclerView.Adapter adapter, int... positions) {
        // One holder is reused for every position, so any field an earlier bind set and a later
        // bind fails to reset shows up in the result.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(screen), 0);
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    private static int shown(View card, int id) {
        // A card without a view of that id makes this throw, which fails the test.
        return card.findViewById(id).getVisibility();
    }

    @Test
    public void gradeRows() {
        // Five rows of one subject: position 0 is bound as the subject's header, and the rest as
        // grade lines whose group text decides which field shows the content.
        NotesAdapter adapter = new NotesAdapter(screen, rows("["
                + "{key:'1', label:'Matemática', group:'Matemática (Média)', content:'8.5'},"
                + "{key:'2', label:'Matemática', group:'Prova (Nota)', content:'7'},"
                + "{key:'3', label:'Matemática', group:'1° Prova (Nota)', content:'6'},"
                + "{key:'4', label:'Matemática', group:'1° Bimestre (Média)', content:'9'},"
                + "{key:'5', label:'Matemática', group:'1° Bimestre (Falta)', content:'3'}]", Fact[].class));
        // The header card is titled with the label plus a trailing space.
        View header = card(adapter, 0);
        assertEquals(View.VISIBLE, shown(header, R.id.card_header));
        assertEquals("Matemática ", text(header, R.id.card_ocu_status));

        // Position 1 hides both the header and the data row; its note field shows 8.5, the content
        // of row 0, and its absence field shows its own 7.
        View nota = card(adapter, 1);
        assertEquals(View.GONE, shown(nota, R.id.card_header));
        assertEquals(View.GONE, shown(nota, R.id.card_data));
        assertEquals("8.5", text(nota, R.id.card_ind_note));
        assertEquals("7", text(nota, R.id.card_ind_falta));

        // The '1° Prova (Nota)' row hides the data row and leaves the note blank.
        View firstTest = card(adapter, 2);
        assertEquals(View.GONE, shown(firstTest, R.id.card_data));
        assertEquals("", text(firstTest, R.id.card_ind_note));

        // A (Média) group puts its content in the note field and blanks absences; the (Falta) row
        // does the reverse, so 9 and 3 each land in one field only.
        View term = card(adapter, 3);
        assertEquals("1° Bimestre (Média)", text(term, R.id.card_ocu_status));
        assertEquals("9", text(term, R.id.card_ind_note));
        assertEquals("", text(term, R.id.card_ind_falta));
        View absences = card(adapter, 4);
        assertEquals("", text(absences, R.id.card_ind_note));
        assertEquals("3", text(absences, R.id.card_ind_falta));

        // Binding 1 and then 0 on the same holder must show the data row again and clear both
        // fields, so the header bind resets what a grade bind set; binding 1 and then 3 must also
        // bring the data row back.
        View recycledHeader = card(adapter, 1, 0);
        assertEquals(View.VISIBLE, shown(recycledHeader, R.id.card_data));
        assertEquals("", text(recycledHeader, R.id.card_ind_note));
        assertEquals("", text(recycledHeader, R.id.card_ind_falta));
        assertEquals(View.VISIBLE, shown(card(adapter, 1, 3), R.id.card_data));
    }

    @Test
    public void factLabelsAndContents() {
        // Keys nome_0, nome_2 and nome_3 get fixed titles whatever their label, other keys show
        // their label, and an empty content shows 'Não informado'.
        OccurencesAdapter adapter = new OccurencesAdapter(screen, rows("["
                + "{key:'nome_0', label:'x', content:'Ana'}, {key:'nome_2', label:'x', content:''},"
                + "{key:'nome_3', label:'x', content:'Clara'}, {key:'transporte', label:'Transporte escolar', content:'Ônibus'}]", Fact[].class));
        assertEquals("Nome", text(card(adapter, 0), R.id.card_ocu_title));
        assertEquals("Nome Pai", text(card(adapter, 1), R.id.card_ocu_title));
        assertEquals("Não informado", text(card(adapter, 1), R.id.card_ocu_status));
        assertEquals("Nome Responsável", text(card(adapter, 2), R.id.card_ocu_title));
        assertEquals("Transporte escolar", text(card(adapter, 3), R.id.card_ocu_title));
        assertEquals("Ônibus", text(card(adapter, 3), R.id.card_ocu_status));
    }

    @Test
    public void classCards() {
        // The row key picks the card form: anexos gives an attachments card, conteudo a card
        // showing content and date.
        ClasseAdapter adapter = new ClasseAdapter(screen, rows("["
                + "{label:'Aula', key:'anexos', content:'Material', dtFact:'05/05/2026'},"
                + "{label:'Atividades', key:'conteudo', content:'Revisão', dtFact:'06/05/2026'}]", Fact[].class));
        // The attachments card replaces its text with a prompt, shows box_anexos and hides the
        // date.
        View attachments = card(adapter, 0);
        assertEquals("Clique para abrir os exercícios", text(attachments, R.id.card_cla_status));
        assertEquals(View.VISIBLE, shown(attachments, R.id.box_anexos));
        assertEquals(View.GONE, shown(attachments, R.id.card_cla_data));
        // The click must not queue any activity start in this plain activity.
        attachments.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The conteudo card shows its content and date and keeps box_feedback hidden.
        View activities = card(adapter, 1);
        assertEquals("Revisão", text(activities, R.id.card_cla_status));
        assertEquals(View.GONE, shown(activities, R.id.box_feedback));
        assertEquals("06/05/2026", text(activities, R.id.card_cla_data));
    }

    @Test
    public void exerciseCardsByDeadlineAndList() {
        // One exercise whose deadline has long passed and one whose deadline lies far ahead, so
        // the adapter's comparison with the current date gives a fixed answer for each.
        List<Exercicio> exercises = rows("["
                + "{id:8, titulo:'Passado', descricao:'responder exercicios', data_inicio:'2020-01-01', data_fim:'2020-01-10'},"
                + "{id:9, titulo:'Futuro', descricao:'Revisão', data_inicio:'2026-01-01', data_fim:'2099-01-10'}]", Exercicio[].class);
        // The third constructor argument selects the card mode; with 0, the past exercise shows a
        // prompt to view it and the resolve button, and no download button.
        View pastToDo = card(new ExercicioAdapter(screen, exercises, 0), 0);
        assertEquals("Clique para visualizar", text(pastToDo, R.id.card_cla_status));
        assertEquals(View.VISIBLE, shown(pastToDo, R.id.exercicio_btn_resolve));
        assertEquals(View.GONE, shown(pastToDo, R.id.exercicio_btn_download));

        // In mode 1, an exercise still before its deadline hides its date and both buttons and
        // only says it was sent.
        View sentBeforeDeadline = card(new ExercicioAdapter(screen, exercises, 1), 1);
        assertEquals(View.GONE, shown(sentBeforeDeadline, R.id.card_cla_data));
        assertEquals(View.GONE, shown(sentBeforeDeadline, R.id.exercicio_btn_resolve));
        assertEquals(View.GONE, shown(sentBeforeDeadline, R.id.exercicio_btn_download));
        assertEquals("Atividade enviada! Espere a data de termino para poder visualizar seu desempenho!",
                text(sentBeforeDeadline, R.id.card_exercico_status));

        // In mode 2, the same exercise offers a Visualizar button and no download.
        View notDoneBeforeDeadline = card(new ExercicioAdapter(screen, exercises, 2), 1);
        assertEquals("Visualizar", text(notDoneBeforeDeadline, R.id.exercicio_btn_resolve));
        assertEquals(View.GONE, shown(notDoneBeforeDeadline, R.id.exercicio_btn_download));
    }

    @Test
    public void optionCardsSelectOneAndDeselect() {
        // The option cards read and write these two keys, so both are reset before the adapter is
        // built.
        Screens.prefs().edit().putString("optionExercise", "").putBoolean("setExercise", false).commit();
        QuestionAdapter adapter = new QuestionAdapter(screen, Arrays.asList("1500", "1822"), new RadioGroup(screen));
        View first = card(adapter, 0).findViewById(R.id.card_dashborard_draw);
        View second = card(adapter, 1).findViewById(R.id.card_dashborard_draw);
        // The first click stores position 0 as ',0', with a leading comma, and sets setExercise.
        first.performClick();
        assertEquals(",0", Screens.prefs().getString("optionExercise", ""));
        assertTrue(Screens.prefs().getBoolean("setExercise", false));
        // Clicking the other card empties the stored answer, clears the flag and gives the first
        // card back its left_border_shape background.
        second.performClick();
        assertEquals(R.drawable.left_border_shape, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals("", Screens.prefs().getString("optionExercise", ""));
        assertFalse(Screens.prefs().getBoolean("setExercise", true));

        // With setExercise already true, clicking the second card's item view of a new adapter
        // leaves the stored answer empty.
        Screens.prefs().edit().putBoolean("setExercise", true).commit();
        QuestionAdapter another = new QuestionAdapter(screen, Arrays.asList("1500", "1822"), new RadioGroup(screen));
        card(another, 1).performClick();
        assertEquals("", Screens.prefs().getString("optionExercise", ""));
    }
}
