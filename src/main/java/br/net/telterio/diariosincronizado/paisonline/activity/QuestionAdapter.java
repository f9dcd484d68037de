/*
 * Binds a list of option strings to cards and lets the user select at most one card at a time,
 * recording that choice in shared preferences. Each bind creates a RadioButton whose id is the
 * position and adds it to the external RadioGroup, unless a view with that id is already in the
 * group. A card click toggles the selection. The adapter-wide selected flag and selectedBox track
 * the selected card, and the "setExercise" preference blocks a second selection. The
 * "optionExercise" preference holds a comma-joined string: addQuestion appends the position to it,
 * and removeQuestion cuts off its last entry.
 */
package br.net.telterio.diariosincronizado.paisonline.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.R;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionAdapterViewHolder> {

    private static final String TAG = QuestionAdapter.class.getCanonicalName();

    /**
     * Receives the radio buttons made in onBindViewHolder; only the second and third constructors
     * set it.
     */
    private RadioGroup grupoQuestoes;
    private SharedPreferences sharedPref;
    Context context;
    List<String> cards;
    RadioButton rb[];
    FragmentManager fragment;
    FragmentTransaction transaction;
    Dialog customDialog;

    /**
     * Shared by every card: while it is true, a click on any card, not only the selected one,
     * clears the selection.
     */
    boolean selected = false;

    /** The card that made the current selection, so that clearing it resets that card. */
    LinearLayout selectedBox;


    public QuestionAdapter(Context context, List<String> cards) {
        this.context = context;
        this.cards = cards;
    }

    public QuestionAdapter(Context context, List<String> cards, RadioGroup view) {
        this.context = context;
        this.cards = cards;
        this.grupoQuestoes = view;
    }

    public QuestionAdapter(Context context, List<String> cards, RadioGroup view, RadioButton rb[]) {
        this.context = context;
        this.cards = cards;
        this.grupoQuestoes = view;
        this.rb = rb;
    }

    public QuestionAdapter(Context context, List<String> cards, FragmentTransaction transacao) {
        this.context = context;
        this.cards = cards;
        this.transaction = transacao;
    }

    @Override
    public QuestionAdapter.QuestionAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.card_view_options_row, parent, false);
        return new QuestionAdapter.QuestionAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final QuestionAdapter.QuestionAdapterViewHolder holder, final int position) {

        final String texto = cards.get(position);
        Log.d("Teste", "Processando o item: "+ texto);
        // A fresh RadioButton is created on every bind and replaces the one the holder found in
        // its layout.
        final RadioButton rbaux = new RadioButton(getContexto().getApplicationContext());

        holder.radio = rbaux;
        // Using the position as the id lets the group check below find a button already added for
        // this position.
        holder.radio.setId(position);
        holder.radio.setText(texto);
        holder.radio.setPadding(10,10,10,10);
        // A rebind, or ResolveExercise.reloadGridQuestion, has already put this id in the group.
        if (grupoQuestoes.findViewById(position) == null) {
            grupoQuestoes.addView(holder.radio);
        }

        sharedPref = getContexto().getSharedPreferences(getContexto().getString(R.string.app_name_shared), Context.MODE_PRIVATE);

        // The title view is given the text but stays hidden; the status view is the one that shows
        // it.
        holder.labelStatusCard.setVisibility(View.GONE);
        holder.labelStatusCard.setText(texto);
        holder.creditTextView.setText(texto);
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("KeyLabel", "Selecionou o exercicio" + selected);
                boolean temExercicio = sharedPref.getBoolean("setExercise", false);
                // Example: with optionExercise empty and setExercise false, tapping card 2 stores
                // ",2" and sets the flag to true; tapping any card next cuts ",2" back to "" and
                // sets the flag to false.
                if(selected == true){
                    selected = false;
                    removeQuestion();
                    selectedBox.setBackgroundResource(R.drawable.left_border_shape);
                    SharedPreferences.Editor edtr = sharedPref.edit();
                    edtr.putBoolean("setExercise", false);
                    // commit writes synchronously, so the next click reads the updated flag.
                    edtr.commit();
                }else {
                    // If the flag is already true while this adapter has no selection, the tap
                    // changes nothing.
                    if(temExercicio == false) {
                        selected = true;
                        selectedBox = holder.box;
                        addQuestion(""+position);
                        holder.box.setBackgroundResource(R.drawable.left_border_debit_shape);
                        SharedPreferences.Editor edtr = sharedPref.edit();
                        edtr.putBoolean("setExercise", true);
                        edtr.commit();
                    }
                }
                Log.d("KeyLabel", "Selecionou o exercicio" + selected);
            }
        });

    }

    public void removeQuestion(){

        String respostas = sharedPref.getString("optionExercise", "");

        // An empty value is written back unchanged. Otherwise everything from the last comma on is
        // dropped, so ",1,3" becomes ",1". This requires a comma in any non-empty value, which the
        // prefix added by addQuestion provides.
        if(!respostas.equals("")) {
            respostas.split(",");
            Log.d("Resposta", "Index " + respostas.lastIndexOf(","));
            Log.d("Resposta", "Resposta " + respostas.substring(0, respostas.lastIndexOf(",")));
            Log.d("Resposta", "Resposta antes " + respostas);
            respostas = respostas.substring(0, respostas.lastIndexOf(","));
            Log.d("Resposta", "Resposta depois " + respostas);

        }

        SharedPreferences.Editor editor2 = sharedPref.edit();
        editor2.putString("optionExercise", respostas);
        editor2.commit();

    }

    public void addQuestion(String id){

        String respostas = sharedPref.getString("optionExercise", "");
        // Each entry gets a leading comma, so starting from empty, adding 0 and then 4 gives
        // ",0,4".
        String respostas2 = respostas + "," + id;

        SharedPreferences.Editor editor2 = sharedPref.edit();
        editor2.putString("optionExercise", respostas2);
        editor2.commit();

        Log.d("Resposta", "Resposta antes " + respostas2);

    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /*
     * Inner class holding the views of an option card
     */
    class QuestionAdapterViewHolder extends RecyclerView.ViewHolder {

        protected TextView labelStatusCard;
        protected TextView textView;
        protected TextView creditTextView;
        protected TextView creditDateTextView;
        protected ImageView cardImage;
        protected LinearLayout box;
        protected RadioButton radio;


        public QuestionAdapterViewHolder(View itemView) {
            super(itemView);

            labelStatusCard = itemView.findViewById(R.id.card_ocu_title);
            creditTextView = itemView.findViewById(R.id.card_ocu_status);
            box = itemView.findViewById(R.id.card_dashborard_draw);
            // onBindViewHolder replaces this lookup with a newly created button.
            radio = itemView.findViewById(R.id.exercicio_radio_opt);

        }
    }

    public Context getContexto(){
        return context;
    }

}
