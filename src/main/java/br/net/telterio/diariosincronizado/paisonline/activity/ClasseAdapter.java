/*
 * Binds a list of Fact items to card rows in a RecyclerView and turns a tap on an exercise card
 * into an online login that opens the Exercises screen. onCreateViewHolder inflates the row and
 * loads the app's shared preferences. onBindViewHolder fills the row from one Fact and attaches
 * its listeners. A tap on a card whose key contains "responder exercicios" runs UserLoginTask with
 * the login, password and URL read from those preferences.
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.util.List;

public class ClasseAdapter extends RecyclerView.Adapter<ClasseAdapter.ClasseAdapterViewHolder> {
    private static final String TAG = "br.net.telterio.diariosincronizado.paisonline.activity.ClasseAdapter";
    Context context;
    Dialog customDialog;
    FragmentManager fragment;
    /**
     * Holds the list reference given to the constructor, not a copy, so getItemCount and
     * onBindViewHolder see the caller's list as it is at each call.
     */
    List<Fact> cards;
    FragmentTransaction transaction;
    /**
     * Assigned in onCreateViewHolder, so it is null until the first row is created; the click
     * listeners and UserLoginTask read it afterwards and depend on that order.
     */
    private SharedPreferences sharedPref;

    public ClasseAdapter(Context context, List<Fact> cards) {
        this.context = context;
        this.cards = cards;
    }

    public ClasseAdapter(Context context, List<Fact> cards, FragmentTransaction transaction) {
        this.context = context;
        this.cards = cards;
        this.transaction = transaction;
    }

    @Override
    public ClasseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_aula_view_row, parent, false);
        // Runs for every created holder but always opens the same file, named by the
        // app_name_shared string.
        sharedPref = getContexto().getSharedPreferences(
                getContexto().getString(R.string.app_name_shared), Context.MODE_PRIVATE);
        ClasseAdapterViewHolder cvh = new ClasseAdapterViewHolder(view);
        return cvh;
    }

    @Override
    public void onBindViewHolder(final ClasseAdapterViewHolder cvh, final int position) {
        final Fact card = cards.get(position);
        Log.d("Teste", "Processando o item: " + card.getContent());
        cvh.labelStatusCard.setText(card.getLabel());

        // Exercise and attachment cards get a fixed prompt and show the feedback and attachment
        // boxes; other cards show their own content. Both branches set text and visibility because
        // a recycled row keeps whatever the previous item left.
        if (card.getKey().contains("responder exercicios") || card.getKey().equals("anexos")) {
            cvh.creditTextView.setText("Clique para abrir os exercícios");
            cvh.boxFeedback.setVisibility(View.VISIBLE);
            cvh.boxAnexos.setVisibility(View.VISIBLE);
        } else {
            cvh.creditTextView.setText(card.getContent());
            cvh.boxFeedback.setVisibility(View.GONE);
            cvh.boxAnexos.setVisibility(View.GONE);
        }

        // Only cards labelled exactly "Atividades" show getDtFact; others clear and hide the date
        // so a recycled row shows no stale value.
        if (card.getLabel().equals("Atividades")) {
            cvh.creditDateTextView.setVisibility(View.VISIBLE);
            cvh.creditDateTextView.setText(card.getDtFact());
        } else {
            cvh.creditDateTextView.setText("");
            cvh.creditDateTextView.setVisibility(View.GONE);
        }


        // Only keys containing "responder exercicios" act on a tap; an "anexos" card just logs.
        // replaceAll turns each plus sign in the stored login into a space, so "x+y" is sent as "x
        // y".
        cvh.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("KeyLabel", card.getKey());
                if (card.getKey().contains("responder exercicios")) {
                    new UserLoginTask(sharedPref.getString("userLogin", "").replaceAll("\\+", " "), sharedPref.getString("passLogin", ""), sharedPref.getString("urlLogin", "")).execute();
                }
            }
        });

        cvh.btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("KeyLabel", card.getKey());

                messageDialog("Feedback enviado com sucesso!");
            }
        });

    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void messageDialog(String msg) {
        customDialog = new Dialog(getContexto());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_message_view);
        customDialog.setCanceledOnTouchOutside(true);

        TextView textView = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        textView.setVisibility(View.VISIBLE);
        textView.setText(msg);
        customDialog.show();
    }

    /**
     * Same steps as messageDialog but with the process layout, and the message view is hidden, so
     * msg is set but not seen.
     */
    public void sucessDialog(String msg) {
        customDialog = new Dialog(getContexto());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        customDialog.setCanceledOnTouchOutside(true);

        TextView textView = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        textView.setVisibility(View.GONE);
        textView.setText(msg);
        customDialog.show();
    }

    public Context getContexto(){
        return context;
    }

    /**
     * doInBackground logs in off the main thread and stores the token; onPostExecute runs on the
     * main thread and starts Exercises. Like any AsyncTask, an instance can be executed only once.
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
                // commit writes synchronously on the task's background thread, so the token is
                // stored before onPostExecute starts Exercises.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("tokenJWT", token);
                editor.commit();
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure nothing is shown and the current screen stays.
            if (success) {
                Intent intent = new Intent(getContexto().getApplicationContext(), Exercises.class);
                getContexto().startActivity(intent);
            }
        }
    }

    /**
     * Finds each row's views once at creation, so binding only sets text, visibility and
     * listeners.
     */
    class ClasseAdapterViewHolder extends RecyclerView.ViewHolder {
        protected ImageView cardImage;
        protected TextView textView;
        protected TextView creditTextView;
        protected TextView creditDateTextView;
        protected TextView labelStatusCard;
        protected CardView box;
        protected CardView boxFeedback;
        protected CardView boxAnexos;
        protected Button btn_feedback;

        public ClasseAdapterViewHolder(View v) {
            super(v);
            creditDateTextView = v.findViewById(R.id.card_cla_data);
            labelStatusCard = v.findViewById(R.id.card_cla_title);
            creditTextView = v.findViewById(R.id.card_cla_status);
            box = v.findViewById(R.id.card_dashborard_draw);
            boxFeedback = v.findViewById(R.id.box_feedback);
            boxAnexos = v.findViewById(R.id.box_anexos);
            btn_feedback = v.findViewById(R.id.btn_send_feedback);
        }
    }
}
