/*
 * Binds a list of Fact rows to card_view_row cards, each showing a label and a value. The label
 * comes from the key: nome_0 to nome_3 map to fixed names, an empty key to "Não informado", and
 * any other key to the Fact's own label. The value reads "Não informado" for empty content or the
 * literal text "null", "Sim" for "1", and the content as it is otherwise. Every bind sets both
 * texts, so a recycled card keeps nothing from its last item.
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

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;

import java.util.List;

public class OccurencesAdapter extends RecyclerView.Adapter<OccurencesAdapter.OccurencesAdapterViewHolder> {
    List<Fact> cards;
    Context context;
    FragmentManager fragment;
    Dialog customDialog;
    FragmentTransaction transaction;


    private static final String TAG = "br.net.telterio.diariosincronizado.paisonline.activity.OccurencesAdapter";


    public OccurencesAdapter(Context context, List<Fact> cards){
        this.context = context;
        this.cards = cards;
    }
    public OccurencesAdapter(Context context, List<Fact> cards, FragmentTransaction transaction){
        this.context = context;
        this.cards = cards;
        this.transaction = transaction;
    }


    @Override
    public OccurencesAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_row, viewGroup, false);
        OccurencesAdapterViewHolder viewHolder = new OccurencesAdapterViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OccurencesAdapterViewHolder itemViewHolder, int position) {
        Fact eventos = cards.get(position);
        Log.d("Teste", "Processando o item: "+eventos.getContent());
        // Keys are compared exactly, so "Nome_0" or "nome_4" fall to the last branch and show the
        // Fact's own label.
        if(eventos.getKey().equals("nome_0")) {
            itemViewHolder.labelStatusCard.setText("Nome");
        }else if(eventos.getKey().equals("nome_1")) {
            itemViewHolder.labelStatusCard.setText("Nome Mãe");
        }else if(eventos.getKey().equals("nome_2")) {
            itemViewHolder.labelStatusCard.setText("Nome Pai");
        }else if(eventos.getKey().equals("nome_3")) {
            itemViewHolder.labelStatusCard.setText("Nome Responsável");
        }else if(eventos.getKey().equals("")) {
            itemViewHolder.labelStatusCard.setText("Não informado");
        }else{
            itemViewHolder.labelStatusCard.setText(eventos.getLabel());
        }
        // Compares text, so this matches only the four characters "null", not a null reference.
        if(eventos.getContent().equals("null")) {
            itemViewHolder.creditTextView.setText("Não informado");
        }else if(eventos.getContent().equals("")) {
            itemViewHolder.creditTextView.setText("Não informado");
        }else if(eventos.getContent().equals("1")) {
            itemViewHolder.creditTextView.setText("Sim");
        }else{
            itemViewHolder.creditTextView.setText(eventos.getContent());
        }

    }


    @Override
    public int getItemCount() {
        // One card per Fact in the list passed to the constructor.
        return cards.size();
    }

    public Context getContexto(){
        return this.context;
    }



    class OccurencesAdapterViewHolder extends RecyclerView.ViewHolder {
        protected TextView creditTextView;
        protected TextView creditDateTextView;
        protected ImageView cardImage;
        protected TextView textView;
        protected RelativeLayout box;
        protected TextView labelStatusCard;

        /**
         * Finds the label and value views once per inflated card so each bind only sets their
         * text.
         */
        public OccurencesAdapterViewHolder(View itemView) {
            super(itemView);
            labelStatusCard = itemView.findViewById(R.id.card_ocu_title);
            creditTextView = itemView.findViewById(R.id.card_ocu_status);
            box = itemView.findViewById(R.id.card_dashborard_draw);

        }



    }
}
