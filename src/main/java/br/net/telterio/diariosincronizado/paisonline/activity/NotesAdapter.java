/*
 * Binds a list of Fact rows to notes cards, one card per position, using the card_view_notes_row
 * layout. A card's header shows only for key "1", and which of its two value columns get text
 * depends on words in the Fact's group text. Several cases take a value from the previous Fact, so
 * the order of the list decides what each card shows. Each ViewHolder finds its card's views once,
 * so a bind only sets text and visibility.
 */
package br.net.telterio.diariosincronizado.paisonline.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NotesAdapterViewHolder> {
    List<Fact> cards;
    Context context;
    FragmentManager fragment;
    Dialog customDialog;
    FragmentTransaction transaction;


    private static final String TAG = NotesAdapter.class.getCanonicalName();


    public NotesAdapter(Context context, List<Fact> cards){
        this.context = context;
        this.cards = cards;
    }
    public NotesAdapter(Context context, List<Fact> cards, FragmentTransaction transaction){
        this.context = context;
        this.cards = cards;
        this.transaction = transaction;
    }

    @Override
    public NotesAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_notes_row, viewGroup, false);
        NotesAdapterViewHolder viewHolder = new NotesAdapterViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NotesAdapterViewHolder itemViewHolder, int position) {
        Fact eventos = cards.get(position);
        Log.d("Teste", "Processando o item: "+eventos.getContent());
        // Only key "1" marks a section header; any other key hides the header box and the label,
        // though the label text is still set.
        if(!eventos.getKey().equals("1")){
            itemViewHolder.labelStatusCard.setVisibility(View.GONE);
            itemViewHolder.labelStatusCard.setText(eventos.getLabel());
            itemViewHolder.boxHeader.setVisibility(View.GONE);
        }else{
            itemViewHolder.boxHeader.setVisibility(View.VISIBLE);
            itemViewHolder.labelStatusCard.setVisibility(View.VISIBLE);
            itemViewHolder.labelStatusCard.setText(eventos.getLabel());
        }
        Log.d("ErroLista", eventos.getGroup());
        itemViewHolder.creditTextView.setText(""+eventos.getGroup().replace("(Média)","").replace("(Falta)",""));
        itemViewHolder.creditTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        // A recycled card starts again from the layout's state: empty columns and the box shown.
        itemViewHolder.valNote.setText("");
        itemViewHolder.valFalta.setText("");
        itemViewHolder.boxData.setVisibility(View.VISIBLE);
        // Guards each read of position - 1; the first card keeps only the cleared values and the
        // checks below this block.
        if(position > 0) {
            // Lowercased so the word checks ignore case.
            String tipo = cards.get(position).getGroup().toLowerCase();
            itemViewHolder.valNote.setText(cards.get(position).getContent());
            itemViewHolder.valFalta.setText("");

            // For an absence or status row, the note column takes the previous Fact's content and
            // the absence column takes this one's. E.g. a previous content "7.5", then group
            // "Matemática (Falta)" with content "2", gives note 7.5, absence 2 and title
            // "Matemática ".
            if (tipo.contains("falta") || tipo.contains("situa")) {
                itemViewHolder.boxData.setVisibility(View.VISIBLE);
                itemViewHolder.valNote.setText(cards.get(position - 1).getContent());
                itemViewHolder.valFalta.setText(eventos.getContent());
            }
            // A grade row hides the data box but still fills both columns from the previous and
            // current Fact.
            if (tipo.contains("nota")) {
                itemViewHolder.boxData.setVisibility(View.GONE);
                itemViewHolder.valNote.setText("" + cards.get(position - 1).getContent());
                itemViewHolder.valFalta.setText("" + eventos.getContent());
            }

            // Runs after the checks above, so a status row wins: the title becomes the group, then
            // ": ", then the content, and both columns are emptied.
            if (tipo.contains("situa")) {
                itemViewHolder.creditTextView.setText(eventos.getGroup().replace("(Média)", "").replace("(Falta)", "") +": " + eventos.getContent());
                itemViewHolder.boxData.setVisibility(View.VISIBLE);
                itemViewHolder.valNote.setText("");
                itemViewHolder.valFalta.setText("");
            }
        }
        // Tests the shown title rather than the group, so it sees the text with the markers
        // already removed; a match hides the data box and clears both columns.
        if(itemViewHolder.creditTextView.getText().toString().contains("1° Prova (Nota)")){
            itemViewHolder.boxData.setVisibility(View.GONE);
            itemViewHolder.valNote.setText("");
            itemViewHolder.valFalta.setText("");

        }

        // Term rows override everything above: header hidden, the full group text as title with no
        // markers removed, and the content goes to the note column for an average row or to the
        // absence column for an absence row. If neither word appears, the columns keep what the
        // earlier steps set.
        if(eventos.getGroup().contains("Bimestre")){
            itemViewHolder.boxHeader.setVisibility(View.GONE);
            itemViewHolder.creditTextView.setText("" + eventos.getGroup());
            String tipo = cards.get(position).getGroup().toLowerCase();
            if(tipo.contains("média")){
                itemViewHolder.valNote.setText("" + cards.get(position).getContent());
                itemViewHolder.valFalta.setText("");
            }
            if(tipo.contains("falta")){
                itemViewHolder.valNote.setText("");
                itemViewHolder.valFalta.setText("" + cards.get(position).getContent());
            }
        }

    }


    @Override
    public int getItemCount() {
        return cards.size();
    }

    public Context getContexto(){
        return this.context;
    }



    class NotesAdapterViewHolder extends RecyclerView.ViewHolder {
        protected TextView creditTextView;
        protected TextView creditDateTextView;
        protected ImageView cardImage;
        protected TextView textView;
        protected RelativeLayout box;
        protected TextView labelStatusCard;
        protected TextView valNote;
        protected TextView valFalta;
        protected CardView boxHeader;
        protected CardView boxData;

        /**
         * Looks up each card's views once when it is inflated, so later binds reuse them.
         */
        public NotesAdapterViewHolder(View itemView) {
            super(itemView);
            labelStatusCard = itemView.findViewById(R.id.card_ocu_title);
            creditTextView = itemView.findViewById(R.id.card_ocu_status);
            box = itemView.findViewById(R.id.card_dashborard_draw);
            boxHeader = itemView.findViewById(R.id.card_header);
            valNote = itemView.findViewById(R.id.card_ind_note);
            valFalta = itemView.findViewById(R.id.card_ind_falta);
            boxData = itemView.findViewById(R.id.card_data);

        }



    }
}
