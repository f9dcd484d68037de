/*
 * Shows a list of occurrence facts for the logged-in user, fetched in the background. onCreate
 * fills a User from saved preferences. onCreateView sets up an empty RecyclerView, starts
 * UserProfileTask with that user's login, password and token, and opens a loading dialog. The task
 * calls PegeService off the main thread. Back on the main thread it hands the result to
 * processData, which replaces the adapter, and then closes the dialog. The inner task uses the
 * fragment's preferences, dialog and RecyclerView, so the view must exist before the task
 * finishes.
 */
package br.net.telterio.diariosincronizado.paisonline.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.activity.OccurencesAdapter;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.util.ArrayList;
import java.util.List;

public class OccurencesFragment extends Fragment {
    private RecyclerView.LayoutManager mLayoutManagerDay;
    // Adaptador
    private RecyclerView.Adapter mAdapterDay;
    // Recyclerview
    private RecyclerView tasksListViewDay;
    // Refresher
    private SwipeRefreshLayout tasksSwipeRefreshDay;

    private ProgressBar loadingProgressBar;

    /**
     * Set by sucessDialog and dismissed by UserProfileTask. Each sucessDialog call overwrites it,
     * so the task closes only the latest dialog.
     */
    private Dialog customDialog;

    // dados user SharedPreferences
    private SharedPreferences sharedPref;

    //Lista de fatos ocorridos
    private List<Fact> listFacts;

    private View view;
    private OnFragmentInteractionListener mListener;
    private User user;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences file named by a string resource; any missing key below is read as an empty
        // string.
        sharedPref = getContext().getSharedPreferences(getString(R.string.app_name_shared), Context.MODE_PRIVATE);
        // Each onCreate replaces any earlier user with a new one.
        user = new User();

        user.setLogin(sharedPref.getString("userLogin",""));
        user.setPassword(sharedPref.getString("passLogin",""));
        user.setToken(sharedPref.getString("tokenLogin",""));
        user.setUrl(sharedPref.getString("urlLogin",""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_occurences, container, false);
        tasksListViewDay = view.findViewById(R.id.list_occurrences_recycler);
        tasksListViewDay.setHasFixedSize(true);
        mLayoutManagerDay = new LinearLayoutManager(getActivity());
        tasksListViewDay.setLayoutManager(mLayoutManagerDay);
        // Starts empty, so the list shows nothing until the task ends. processData then swaps in a
        // new list and adapter instead of filling this one.
        listFacts = new ArrayList<>();
        mAdapterDay = new OccurencesAdapter(getActivity(), listFacts);
        tasksListViewDay.setAdapter(mAdapterDay);
        tasksSwipeRefreshDay = view.findViewById(R.id.swipe_refresh_occurrences);
        tasksSwipeRefreshDay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe only shows the spinner and hides it 3000 ms later; no data is
                // reloaded.
                tasksSwipeRefreshDay.setRefreshing(true);
                // The delayed hide is scheduled only while the fragment is attached to an
                // activity.
                if (getActivity() != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tasksSwipeRefreshDay.setRefreshing(false);
                        }
                    }, 3000);
                }
            }
        });
        // The task starts before the dialog exists. onPostExecute and this method both run on the
        // main thread, and this method returns first, so customDialog is assigned before dismiss()
        // is called.
        new UserProfileTask(user.getLogin(), user.getPassword(), user.getToken()).execute();
        sucessDialog("Carregando as ocorrências...");
        return view;
    }

    public void sucessDialog(String text){
        // Each call builds a new dialog from the process layout and shows the given text in its
        // message view.
        customDialog = new Dialog(getContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        // The user can close the dialog by tapping outside it before the task ends; the task still
        // calls dismiss afterwards.
        customDialog.setCanceledOnTouchOutside(true);
        TextView textView = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        customDialog.show();
    }



    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Swaps in a new adapter with the given list instead of notifying the old one. If facts is
     * null, facts.size() throws. The caller catches that, closes the dialog and tells the user.
     */
    public void processData(List<Fact> facts){
        Log.d("Teste", "Processando a lista: "+facts.size());
        listFacts = facts;
        mAdapterDay = new OccurencesAdapter(getActivity(), listFacts);
        tasksListViewDay.setAdapter(mAdapterDay);
        Log.d("Teste", "Processou a lista: "+facts.size());
    }

    /**
     * Loads the facts once per execute. It reads the fragment's preferences, context and resources
     * and calls back into the fragment's processData and dialog, so its results land in whatever
     * view the fragment holds when it finishes.
     */
    public class UserProfileTask extends AsyncTask<Void, Void, List<Fact>> {

        private final String mEmail;
        private final String mPassword;
        private final String mToken;
        private List<Fact> fatos;
        private User u = new User();


        UserProfileTask(String email, String password, String token) {
            mEmail = email;
            mPassword = password;
            mToken = token;
        }

        @Override
        protected List<Fact> doInBackground(Void... params) {
            User userProfile = new User();
            userProfile.setLogin(mEmail);
            userProfile.setPassword(mPassword);
            userProfile.setToken(mToken);
            // The URL is not a constructor argument; it is read again from the preferences on the
            // background thread.
            userProfile.setUrl(sharedPref.getString("urlLogin",""));
            List<Fact> facts = new ArrayList<>();
            try {
                // Any exception here, including getResources throwing when the fragment is
                // detached, is logged and leaves fatos null.
                PegeService pegeService = new PegeService(getContext(), getResources());
                facts = pegeService.occurrencesUser(userProfile);
                Log.d("Teste", "Dados dentro ocorrencias: "+ facts.size());
                fatos = facts;
            }catch (Exception e){
                Log.d("Erro", "Erro ao carregar profile");
            }
            // Returns fatos, not the local list: it is null on failure, which sends onPostExecute
            // into its error branch.
            return fatos;
        }

        @Override
        protected void onPostExecute(final List<Fact> facts) {
            Log.d("Teste", "Dados dentro2: "+ (facts != null ? facts.size() : 0));
            try {
                processData(facts);
            }catch (Exception e){
                Log.d("Erro", "Erro ao processar dados");
                Toast.makeText(customDialog.getContext(), "Não foi possível carregar as ocorrências!", Toast.LENGTH_SHORT).show();
            }
            // Runs after both success and a caught failure, so the loading dialog is closed once
            // the task ends.
            customDialog.dismiss();

        }
    }
}
