/*
 * Shows a list of Fact items for the stored login in a RecyclerView. onCreate sets up the list
 * with an empty adapter and then calls loadUserData. loadUserData rebuilds a User from four
 * shared-preference keys, starts UserInformationTask and opens a dialog. The task calls
 * PegeService.loginUser off the main thread. When it gets a non-null User back, onPostExecute
 * passes that User's list to processData, which swaps in a new adapter, and then closes the
 * dialog. The swipe gesture only shows the refresh spinner for three seconds and does not reload
 * anything.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {

    private RecyclerView tasksListViewDay;
    private SwipeRefreshLayout tasksSwipeRefreshDay;
    private RecyclerView.Adapter mAdapterDay;
    private RecyclerView.LayoutManager mLayoutManagerDay;

    /**
     * Holds the adapter's data; processData replaces it by reference rather than filling it in
     * place.
     */
    private List<Fact> listFacts;

    private SharedPreferences sharedPref;

    private User user;

    private Dialog customDialog;

    private ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        sharedPref = getSharedPreferences(getString(R.string.app_name_shared), Context.MODE_PRIVATE);

        tasksListViewDay = findViewById(R.id.list_profile_recycler);
        // Tells RecyclerView that item changes do not change its own size, so it can skip
        // measuring itself again.
        tasksListViewDay.setHasFixedSize(true);

        mLayoutManagerDay = new LinearLayoutManager(this);
        tasksListViewDay.setLayoutManager(mLayoutManagerDay);

        listFacts = new ArrayList<Fact>();
        // The list starts empty so the view has an adapter before the network result arrives.
        mAdapterDay = new OccurencesAdapter(this, listFacts);
        tasksListViewDay.setAdapter(mAdapterDay);

        tasksSwipeRefreshDay = findViewById(R.id.swipe_refresh_profile);
        tasksSwipeRefreshDay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                // No data is fetched here: the spinner is turned on, and a Handler on the main
                // thread turns it off after 3000 ms.
                tasksSwipeRefreshDay.setRefreshing(true);
                (new Handler( )).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tasksSwipeRefreshDay.setRefreshing(false);
                    }
                }, 3000);

            }

        });

        loadUserData();

    }

    public void loadUserData(){

        Log.d("Log", "Chegou aqiui");

        user = new User();
        // Each missing key falls back to an empty string, so with nothing stored the task still
        // runs with a User whose fields are all empty.
        user.setLogin(sharedPref.getString("userLogin", ""));
        user.setPassword(sharedPref.getString("passLogin", ""));
        user.setToken(sharedPref.getString("tokenLogin", ""));
        user.setUrl(sharedPref.getString("urlLogin", ""));

        UserInformationTask task = new UserInformationTask(user.getLogin(), user.getPassword(), user.getToken());
        task.execute();
        // The dialog is created after execute, yet it exists before onPostExecute can dismiss it,
        // because onPostExecute runs on this same main thread only after the current call returns.
        // If the task yields null, nothing dismisses it, though a touch outside closes it.
        sucessDialog("");

    }

    public void processData(List<Fact> lista){

        Log.d("Teste", "Processando a lista: "+ lista.size());
        this.listFacts = lista;
        // A new adapter is built because the old one still holds the previous list reference.
        mAdapterDay = new OccurencesAdapter(this, listFacts);
        tasksListViewDay.setAdapter(mAdapterDay);
        Log.d("Teste", "Processou a lista: "+ lista.size());
    }

    public void sucessDialog(String message){

        customDialog = new Dialog(ProfileActivity.this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        customDialog.setCanceledOnTouchOutside(true);

        TextView textView = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        // The message view is hidden, so whatever text is passed, the dialog shows only the rest
        // of its layout.
        textView.setVisibility(View.GONE);
        textView.setText(message);

        customDialog.show();

    }

    public class UserInformationTask extends AsyncTask<Void, Void, User> {
        /**
         * doInBackground overwrites this with the service result, which may be null.
         */
        private User u = new User();
        private final String mEmail;
        private final String mPassword;
        private final String mToken;

        UserInformationTask(String email, String password, String token) {
            mEmail = email;
            mPassword = password;
            mToken = token;
        }

        @Override
        protected User doInBackground(Void... params) {

            User user = new User();
            user.setLogin(mEmail);
            user.setPassword(mPassword);
            user.setToken(mToken);
            // The URL is read from preferences again here rather than passed through the
            // constructor.
            user.setUrl(sharedPref.getString("urlLogin", ""));

            // Runs on the worker thread, with PegeService built from the application context and
            // resources.
            u = (new PegeService(getApplicationContext(), getResources())).loginUser(user);

            return u;

        }

        @Override
        protected void onPostExecute(final User usuario) {

            // A null result leaves both the list and the dialog as they were.
            if(usuario != null) {
                Log.d("Teste", "Dados antes: " + usuario.getEscola());
                processData(usuario.getLista());
                customDialog.dismiss();
            }

        }

    }

}
