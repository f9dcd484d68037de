/*
 * Binds a list of Exercicio items to exercise card rows. It picks each row's action buttons and
 * status text from the end date and the adapter's type. onCreateViewHolder inflates the row and
 * loads the shared preferences. onBindViewHolder writes the title, a header on the first row, and
 * a description with formatted start and end dates, then wires both buttons to store the exercise
 * id under idExercise and start ResolveExercise. type is set at construction and selects the texts
 * in the deadline check that ends every bind.
 */
package br.net.telterio.diariosincronizado.paisonline.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.app.Utils;
import br.net.telterio.diariosincronizado.paisonline.bean.Exercicio;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.util.List;

public class ExercicioAdapter extends RecyclerView.Adapter<ExercicioAdapter.ExercicioAdapterViewHolder> {
    private static final String TAG = "br.net.telterio.diariosincronizado.paisonline.activity.ExercicioAdapter";
    Context context;
    Dialog customDialog;
    FragmentManager fragment;
    List<Exercicio> cards;
    FragmentTransaction transaction;
    /**
     * Provides the date parsing, formatting and current-time calls used in onBindViewHolder.
     */
    Utils util = new Utils();
    /**
     * Assigned in onCreateViewHolder, so the button listeners, which read it later, depend on a
     * holder having been created first.
     */
    private SharedPreferences sharedPref;
    /**
     * Stays 0 unless the int constructor sets it; the deadline check gives 1 and 2 their own texts
     * and visibility.
     */
    private int type = 0;

    public ExercicioAdapter(Context context, List<Exercicio> cards) {
        this.context = context;
        this.cards = cards;
    }

    public ExercicioAdapter(Context context, List<Exercicio> cards, int type) {
        this.context = context;
        this.cards = cards;
        this.type = type;
    }

    public ExercicioAdapter(Context context, List<Exercicio> cards, FragmentTransaction transaction) {
        this.context = context;
        this.cards = cards;
        this.transaction = transaction;
    }

    @Override
    public ExercicioAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_exercicio_view_row, parent, false);
        sharedPref = getContexto().getSharedPreferences(
                getContexto().getString(R.string.app_name_shared), Context.MODE_PRIVATE);
        ExercicioAdapterViewHolder cvh = new ExercicioAdapterViewHolder(view);
        return cvh;
    }

    @Override
    public void onBindViewHolder(final ExercicioAdapterViewHolder cvh, final int position) {
        final Exercicio card = cards.get(position);
        Log.d("Teste", "Processando o item: " + card.getTitulo());
        cvh.labelStatusCard.setText(card.getTitulo());

        // Only position 0 gets the "Atividades" header, so it appears once at the top; other rows
        // clear and hide it because a recycled row would keep it.
        if (position < 1) {
            cvh.creditDateTextView.setText("Atividades");
            cvh.creditDateTextView.setVisibility(View.VISIBLE);
        } else {
            cvh.creditDateTextView.setText("");
            cvh.creditDateTextView.setVisibility(View.GONE);
        }

        // An exact match on the description here, unlike the contains check in ClasseAdapter.
        // Otherwise each date goes through getDateOnly and then formataData before being joined
        // with the description.
        if (card.getDescricao().equals("responder exercicios")) {
            cvh.creditTextView.setText("Clique para visualizar");
        } else {
            String msg = "Descrição: " + card.getDescricao() +
                    "\n\nInicio em: " + util.formataData(util.getDateOnly(card.getData_inicio()))  +
                    "\nTérmino até: " + util.formataData(util.getDateOnly((card.getData_fim())));

            cvh.creditTextView.setText(msg);
        }

        // commit writes synchronously, so idExercise holds this card's id before ResolveExercise
        // is started.
        cvh.resolver.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Log.d("KeyLabel", card.getTitulo());
               sucessDialog("Carregando exercicio!");
               sharedPref.getString("urlExercise", "");
               Log.d("KeyID", "Codigo: " + card.getId());

               SharedPreferences.Editor editor = sharedPref.edit();
               editor.putInt("idExercise", card.getId());
               editor.commit();

               Intent intent = new Intent(getContexto().getApplicationContext(), ResolveExercise.class);
               getContexto().startActivity(intent);
           }
       });

       // Repeats the resolve steps with a different dialog text, so download also opens
       // ResolveExercise with idExercise set.
       cvh.download.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Log.d("KeyLabel", card.getTitulo());
               sucessDialog("Iniciando o downnload para o seu celular...");
               sharedPref.getString("urlExercise", "");
               Log.d("KeyID", "Codigo: " + card.getId());

               SharedPreferences.Editor editor = sharedPref.edit();
               editor.putInt("idExercise", card.getId());
               editor.commit();

               Intent intent = new Intent(getContexto().getApplicationContext(), ResolveExercise.class);
               getContexto().startActivity(intent);
           }
       });

        // Deadline already passed
        if (util.getDateNow().getTime() > util.getDateOnly(card.getData_fim()).getTime()) {
            // Compares now against getDateOnly(data_fim) in epoch milliseconds. With type 1 the
            // row offers "Visualizar respostas", with type 2 it offers "Visualizar" and the
            // expired notice, and download is hidden in both.
            cvh.resolver.setVisibility(View.VISIBLE);
            cvh.download.setVisibility(View.GONE);
            if(type==1) {
                cvh.resolver.setText("Visualizar respostas");
                cvh.textView.setText("Atividade enviada!");
                cvh.download.setVisibility(View.GONE);
            } else if(type==2){
                cvh.resolver.setText("Visualizar");
                cvh.textView.setText("Prazo de entrega já expirou!");
                cvh.resolver.setVisibility(View.VISIBLE);
                cvh.download.setVisibility(View.GONE);
            }
        } else {
            // Before the end date, the defaults show both buttons with "Resolver" and an empty
            // status, then type overrides them. Type 1 hides both buttons and says to wait for the
            // end date, type 2 leaves only "Visualizar", and type 0 keeps the defaults.
            cvh.resolver.setVisibility(View.VISIBLE);
            cvh.download.setVisibility(View.VISIBLE);
            cvh.resolver.setText("Resolver");
            cvh.textView.setText("");
            if(type==1) {
                cvh.resolver.setText("Visualizar respostas");
                cvh.textView.setText("Atividade enviada! Espere a data de termino para poder visualizar seu desempenho!");
                cvh.download.setVisibility(View.GONE);
                cvh.resolver.setVisibility(View.GONE);

            } else if(type==2){
                cvh.resolver.setText("Visualizar");
                cvh.textView.setText("Prazo de entrega já expirou!");
                cvh.resolver.setVisibility(View.VISIBLE);
                cvh.download.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a titleless dialog from the process layout and sets msg on its message view; each
     * call replaces customDialog with a new Dialog.
     */
    public void sucessDialog(String msg) {
        customDialog = new Dialog(getContexto());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        customDialog.setCanceledOnTouchOutside(true);

        TextView textView = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        textView.setText(msg);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public Context getContexto(){
        return context;
    }

    /**
     * Same login flow as in ClasseAdapter: builds a User from the three strings, logs in through
     * PegeService, stores the token under tokenJWT and starts Exercises on success.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;
        private final String urlLogin;

        UserLoginTask(String email, String password, String url) {
            mEmail = email;
            mPassword = password;
            urlLogin = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            User login = new User();
            login.setLogin(mEmail);
            login.setPassword(mPassword);
            login.setUrl(urlLogin);

            Log.d("URL", login.getUrl());

            PegeService ps = new PegeService(getContexto(), getContexto().getResources());
            String token = ps.loginOnlineExericio(login);

            // An empty token means the login failed
            if (token.length() < 1) {
                return false;
            } else {
                // commit runs on the background thread, so the token is stored before
                // onPostExecute starts Exercises.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("tokenJWT", token);
                editor.commit();
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                Intent intent = new Intent(getContexto().getApplicationContext(), Exercises.class);
                getContexto().startActivity(intent);
            }
        }
    }

    /**
     * Finds the row's views once per created holder; textView is the status line that the deadline
     * check writes.
     */
    class ExercicioAdapterViewHolder extends RecyclerView.ViewHolder {
        protected ImageView cardImage;
        protected TextView textView;
        protected TextView creditTextView;
        protected TextView creditDateTextView;
        protected TextView labelStatusCard;
        protected RelativeLayout box;
        protected Button resolver;
        protected Button download;

        public ExercicioAdapterViewHolder(View v) {
            super(v);
            creditDateTextView = v.findViewById(R.id.card_cla_data);
            labelStatusCard = v.findViewById(R.id.card_cla_title);
            creditTextView = v.findViewById(R.id.card_cla_status);
            box = v.findViewById(R.id.card_dashborard_draw);
            download = v.findViewById(R.id.exercicio_btn_download);
            resolver = v.findViewById(R.id.exercicio_btn_resolve);
            textView = v.findViewById(R.id.card_exercico_status);
        }
    }
}
