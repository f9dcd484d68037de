/*
 * Shows a student's exercises in three groups (to do, answered and not answered), fetched in the
 * background through PegeService and shown in a single RecyclerView. onCreate wires the views,
 * reads stored credentials from SharedPreferences, derives the base URL and JWT with generateURL,
 * then starts one AsyncTask per group. Because onResume also runs after onCreate, each fetch
 * starts twice on first launch and again on every return to the screen. Each task's onPostExecute
 * sets a counter and stores its list in a field, which the group click listeners later hand to
 * loadGrid. The tasks and messageDialog share customDialog, so each dismiss() closes whichever
 * dialog was created last.
 */
package br.net.telterio.diariosincronizado.paisonline.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.bean.Exercicio;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.util.ArrayList;
import java.util.List;

public class Exercises extends AppCompatActivity {

    private LinearLayout lFazer;
    private LinearLayout lRespondida;
    private LinearLayout lNaoRespondida;
    /**
     * List for the "to do" group. It starts empty in onCreate so the first adapter has data, and
     * UserLoginTask replaces it with each result.
     */
    private List<Exercicio> listExercicios;
    /**
     * These two lists stay null until their tasks finish, so a tap on their group before then goes
     * through the null branch of loadGrid(List, int).
     */
    private List<Exercicio> listExerciciosRespondida;
    private List<Exercicio> listExerciciosNaoRespondida;
    private TextView afazer;
    private TextView respondida;
    private TextView naorespondida;
    private RecyclerView.LayoutManager mLayoutManagerDay;
    private RecyclerView tasksListViewDay;
    private RecyclerView.Adapter mAdapterDay;
    private SwipeRefreshLayout tasksSwipeRefreshDay;
    private Dialog customDialog;
    private User user;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPref;
    WebView webBrowser;
    /**
     * generateURL overwrites url and token in onCreate, so values given to the two-argument
     * constructor are replaced before any task reads them.
     */
    String url = "";
    String token = "";

    public Exercises(){
    }

    public Exercises(String token, String url){
        this.token = token;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercises);
        afazer = findViewById(R.id.exercicio_a_fazer);
        respondida = findViewById(R.id.exercicio_respondida);
        naorespondida = findViewById(R.id.exercicio_naorespondida);
        lFazer = findViewById(R.id.exer_l_fazer);
        lRespondida = findViewById(R.id.exer_l_respondida);
        lNaoRespondida = findViewById(R.id.exer_l_nrespondida);
        // Builds the shared customDialog without showing it, with its text hidden. The tasks later
        // call dismiss() on whichever dialog customDialog last points to, and messageDialog
        // replaces it.
        sucessDialog("");
        sharedPref = getSharedPreferences(getString(R.string.app_name_shared), Context.MODE_PRIVATE);
        tasksListViewDay = findViewById(R.id.list_exercicios_recycler);
        tasksListViewDay.setHasFixedSize(true);
        mLayoutManagerDay = new LinearLayoutManager(Exercises.this);
        tasksListViewDay.setLayoutManager(mLayoutManagerDay);
        listExercicios = new ArrayList<>();
        mAdapterDay = new ExercicioAdapter(this, listExercicios);
        tasksListViewDay.setAdapter(mAdapterDay);
        tasksSwipeRefreshDay = findViewById(R.id.swipe_refresh_exercicios);
        // The refresh gesture only shows the spinner and hides it after 3000 ms. It starts no
        // fetch; new data comes from onResume.
        tasksSwipeRefreshDay.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    tasksSwipeRefreshDay.setRefreshing(true);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tasksSwipeRefreshDay.setRefreshing(false);
                        }
                    }, 3000);
                }
            }
        );
        // A key missing from preferences yields an empty string, so login, password, token and url
        // are never null here.
        user = new User();
        user.setLogin(sharedPref.getString("userLogin",""));
        user.setPassword(sharedPref.getString("passLogin",""));
        user.setToken(sharedPref.getString("tokenLogin",""));
        user.setUrl(sharedPref.getString("urlLogin",""));
        // Must run before the render calls, because each task copies url and token when it is
        // constructed.
        generateURL();
        Log.d("TokenJWTAqui", this.token.isEmpty() ? "sem token" : "token presente");
        renderAtividades();
        renderAtividadesRealizadas();
        renderAtividadesNaoRealizadas();
        // Each group passes its index (0 to do, 1 answered, 2 not answered) as tipo to the
        // adapter, then highlights itself and clears the other two.
        lFazer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGrid(listExercicios, 0);
                lFazer.setBackgroundResource(R.color.bluePege);
                lRespondida.setBackgroundResource(R.color.colorWhite);
                lNaoRespondida.setBackgroundResource(R.color.colorWhite);
            }
        });
        lRespondida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGrid(listExerciciosRespondida, 1);
                lRespondida.setBackgroundResource(R.color.bluePege);
                lFazer.setBackgroundResource(R.color.colorWhite);
                lNaoRespondida.setBackgroundResource(R.color.colorWhite);
            }
        });
        lNaoRespondida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGrid(listExerciciosNaoRespondida, 2);
                lNaoRespondida.setBackgroundResource(R.color.bluePege);
                lFazer.setBackgroundResource(R.color.colorWhite);
                lRespondida.setBackgroundResource(R.color.colorWhite);
            }
        });

        // commit() writes synchronously, so optionExercise is empty on disk before onCreate
        // returns; onResume clears it again.
        editor = sharedPref.edit();
        editor.putString("optionExercise", "");
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TokenJWTAqui", "Cheguoo aqui");
        renderAtividades();
        renderAtividadesRealizadas();
        renderAtividadesNaoRealizadas();
        Log.d("TokenJWTAqui", "Cheguoo aqui fim");
        editor = sharedPref.edit();
        editor.putString("optionExercise", "");
        editor.commit();
    }

    // Carrega exercicios
    public void loadGrid(){
        // Builds the adapter without a tipo over the current to-do list. UserLoginTask calls this
        // after every result.
        mAdapterDay = new ExercicioAdapter(this, this.listExercicios);
        tasksListViewDay.setAdapter(mAdapterDay);
    }
    // Carrega exercicios
    public void loadGrid(List<Exercicio> lista){
        // The empty-list message appears after the adapter is already set, so the list is cleared
        // behind the dialog.
        mAdapterDay = new ExercicioAdapter(this, lista);
        tasksListViewDay.setAdapter(mAdapterDay);
        if(lista.size() == 0){
            messageDialog("Não existem atividades");
        }
    }
    // Carrega exercicios
    public void loadGrid(List<Exercicio> lista, int tipo){
        // Null and empty both end with a fresh empty list and a message. The adapter therefore
        // always gets a non-null list.
        if(lista != null) {
            if (lista.size() == 0) {
                messageDialog("Não existem atividades");
                lista = new ArrayList<Exercicio>();
            }
        }else{
            messageDialog("Não existem atividades");
            lista = new ArrayList<Exercicio>();
        }
        // tipo comes straight from the click listeners, 0 to 2.
        mAdapterDay = new ExercicioAdapter(this, lista, tipo);
        tasksListViewDay.setAdapter(mAdapterDay);
    }

    // Busca atividades / exercicios
    public void renderAtividades(){
        // A new task is created on every call because an AsyncTask instance can execute only once.
        // The last argument is the path segment passed to the service.
        new UserLoginTask(user.getLogin(), user.getPassword(), url, token, "atividade").execute();
    }

    // Busca atividades / exercicios
    public void renderAtividadesRealizadas(){
        new UserLoginTaskRespondida(user.getLogin(), user.getPassword(), url, token, "atividade/respondida").execute();
    }

    // Busca atividades / exercicios
    public void renderAtividadesNaoRealizadas(){
        new UserLoginTaskNaoRespondida(user.getLogin(), user.getPassword(), url, token, "atividade/nao-feita").execute();
    }

    /**
     * Builds the dialog without showing it and keeps its text hidden.
     */
    public void sucessDialog(String texto){
        customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        customDialog.setCanceledOnTouchOutside(true);
        TextView text = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        text.setVisibility(View.GONE);
        text.setText(texto);
    }

    /**
     * Each call creates a new Dialog and stores it in customDialog, so a later dismiss() acts on
     * this one.
     */
    public void messageDialog(String texto){
        customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_message_view);
        customDialog.setCanceledOnTouchOutside(true);
        TextView text = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        text.setVisibility(View.VISIBLE);
        text.setText(texto);
        // An earlier dialog is not dismissed here; it closes only when a task next calls
        // customDialog.dismiss() or the user taps outside it.
        customDialog.show();
    }

    public String generateURL(){
        // For a stored city of " abc " the trimmed value gives the base address followed by
        // "abc/aluno/". An empty city leaves just the base followed by "/aluno/".
        token = sharedPref.getString("tokenJWT","");
        url = "https://exercicios.example/api/" + sharedPref.getString("cityLogin","").trim() +"/aluno/";
        SharedPreferences.Editor editor = sharedPref.edit();
        // The derived address is also saved under urlExercise for readers outside this class.
        editor.putString("urlExercise", url);
        editor.commit();
        return url;
    }

    // BUSCA LISTA DE EXERCICIOS / atividades
    public class UserLoginTask extends AsyncTask<Void, Void, List<Exercicio>> {

        /**
         * Everything is captured at construction, so later changes to the activity's url or token
         * do not affect a task that is already running.
         */
        private final String mEmail;
        private final String mPassword;
        private final String urlLogin;
        private final String tipoExercicio;
        private final String tokenE;

        UserLoginTask(String email, String password, String url, String token, String tipo){
            mEmail = email;
            mPassword = password;
            urlLogin = url;
            tipoExercicio = tipo;
            tokenE = token;
        }

        @Override
        protected List<Exercicio> doInBackground(Void... params) {
            // The token travels on the User as the exercise token, while urlLogin is also passed
            // to the service separately.
            User mUser = new User();
            List<Exercicio> users = new ArrayList<Exercicio>();
            mUser.setLogin(mEmail);
            mUser.setPassword(mPassword);
            mUser.setUrl(urlLogin);
            mUser.setTokenExercicio(tokenE);
            Log.d("URL", mUser.getUrl());

            // The service is built on the background thread with the application context. The
            // network work runs off the main thread.
            PegeService pegeService = new PegeService(getApplicationContext(), getResources());

            // onPostExecute calls size() on this result, so it relies on the service returning a
            // list rather than null.
            users = pegeService.loginOnlineExericioAtividade(mUser, urlLogin, tipoExercicio);
            Log.d("Token","");
            return users;
        }

        @Override
        protected void onPostExecute(final List<Exercicio> lista) {

            // Both branches set the counter, store the list, reload the adapter and dismiss. Only
            // the empty branch adds a message.
            if(lista.size() > 0){
                afazer.setText(""+lista.size());
                listExercicios = lista;
                // Replaces the adapter with the to-do list even if another group is highlighted at
                // that moment.
                loadGrid();
                // Example: if the to-do and answered lists both come back empty, this task shows
                // "Não existem atividades para fazer". The answered task's later dismiss() closes
                // that dialog before it shows its own.
                customDialog.dismiss();
            }else {
                afazer.setText(""+lista.size());
                listExercicios = lista;
                loadGrid();
                customDialog.dismiss();
                messageDialog("Não existem atividades para fazer");
            }

        }

    }

    // BUSCA LISTA DE EXERCICIOS / atividade Respondidas
    public class UserLoginTaskRespondida extends AsyncTask<Void, Void, List<Exercicio>> {

        private final String mEmail;
        private final String mPassword;
        private final String urlLogin;
        private final String tipoExercicio;
        private final String tokenE;

        UserLoginTaskRespondida(String email, String password, String url,  String token, String tipo){
            mEmail = email;
            mPassword = password;
            urlLogin = url;
            tipoExercicio = tipo;
            tokenE = token;
        }

        @Override
        protected List<Exercicio> doInBackground(Void... params) {
            // Same steps as UserLoginTask, but with the path segment "atividade/respondida"
            // supplied by renderAtividadesRealizadas.
            User mUser = new User();
            List<Exercicio> users = new ArrayList<Exercicio>();
            mUser.setLogin(mEmail);
            mUser.setPassword(mPassword);
            mUser.setUrl(urlLogin);
            mUser.setTokenExercicio(tokenE);
            Log.d("URL", mUser.getUrl());

            PegeService pegeService = new PegeService(getApplicationContext(), getResources());

            users = pegeService.loginOnlineExericioAtividade(mUser, urlLogin, tipoExercicio);
            Log.d("Token","");
            return users;
        }

        @Override
        protected void onPostExecute(final List<Exercicio> lista) {

            // The counter and listExerciciosRespondida follow every result, empty or not.
            if(lista.size() > 0){
                respondida.setText(""+lista.size());
                listExerciciosRespondida = lista;
                // The adapter is left alone, so answered items appear only when their group is
                // tapped.
                customDialog.dismiss();
            }else {
                respondida.setText(""+lista.size());
                listExerciciosRespondida = lista;
                customDialog.dismiss();
                messageDialog("Não existem atividades respondidas");
            }

        }

    }

    // BUSCA LISTA DE EXERCICIOS / atividade NÃO Respondida
    public class UserLoginTaskNaoRespondida extends AsyncTask<Void, Void, List<Exercicio>> {

        private final String mEmail;
        private final String mPassword;
        private final String urlLogin;
        private final String tipoExercicio;
        private final String tokenE;

        UserLoginTaskNaoRespondida(String email, String password, String url, String token, String tipo){
            mEmail = email;
            mPassword = password;
            urlLogin = url;
            tipoExercicio = tipo;
            tokenE = token;
        }

        @Override
        protected List<Exercicio> doInBackground(Void... params) {
            // Same fetch as the other tasks, with the path segment "atividade/nao-feita".
            User mUser = new User();
            List<Exercicio> users = new ArrayList<Exercicio>();
            mUser.setLogin(mEmail);
            mUser.setPassword(mPassword);
            mUser.setUrl(urlLogin);
            mUser.setTokenExercicio(tokenE);
            Log.d("URL", mUser.getUrl());

            PegeService pegeService = new PegeService(getApplicationContext(), getResources());

            users = pegeService.loginOnlineExericioAtividade(mUser, urlLogin, tipoExercicio);
            Log.d("Token","");
            return users;
        }

        @Override
        protected void onPostExecute(final List<Exercicio> lista) {

            // The counter and listExerciciosNaoRespondida follow every result, empty or not.
            if(lista.size() > 0){
                naorespondida.setText(""+lista.size());
                listExerciciosNaoRespondida = lista;
                // Like the answered task, this only stores the list. The list becomes visible
                // through the group's click listener.
                customDialog.dismiss();
            }else {
                naorespondida.setText(""+lista.size());
                listExerciciosNaoRespondida = lista;
                customDialog.dismiss();
                messageDialog("Não existem atividades não respondidas");
            }

        }

    }
}
