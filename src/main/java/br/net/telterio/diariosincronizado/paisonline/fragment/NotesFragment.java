/*
 * Shows a list of Fact items fetched through PegeService.notessUser and lets the user switch
 * enrollment with a spinner. onCreateView opens the shared preferences, builds a User from them
 * and starts the task with an empty query. It then sets up an empty RecyclerView and shows the
 * loading dialog. A non-empty task result goes to processData, which fills the spinner from the
 * school data carried by the first item and rebuilds the list adapter. Picking a school in the
 * spinner builds a turma_id/matricula_id query and starts the task again with it.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.activity.NotesAdapter;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;
import br.net.telterio.diariosincronizado.paisonline.bean.School;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Spinner adapter, rebuilt in each processData call.
     */
    ArrayAdapter<String> adapter;
    private Dialog customDialog;
    /**
     * listSchools holds name, class code and enrollment per school and is only appended to.
     * listSchoolsString is the spinner's text, rebuilt each time with a placeholder first. The
     * listener pairs the two by name, not by position.
     */
    List<School> listSchools; ArrayList<String> listSchoolsString;
    private SwipeRefreshLayout tasksSwipeRefreshDay;
    private RecyclerView.Adapter mAdapterDay;
    private RecyclerView.LayoutManager mLayoutManagerDay;
    private RecyclerView tasksListViewDay;
    /**
     * lista is the list last passed to processData, and it backs the RecyclerView adapter.
     */
    private List<Fact> lista; Spinner dropdown;private boolean firstLoading;
    /**
     * user is built once per onCreateView from preferences and supplies the credentials to every
     * task, including those started from the spinner.
     */
    private SharedPreferences sharedPref; private User user;

    private OnFragmentInteractionListener mListener;

    public NotesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static NotesFragment newInstance(String param1, String param2) {
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoading = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notes, container, false);
        // Opened in onCreateView; the tasks read "urlLogin" from it, so it must be set before the
        // first execute below.
        sharedPref = getContext().getSharedPreferences(getString(R.string.app_name_shared), Context.MODE_PRIVATE);
        listSchools = new ArrayList<>();
        dropdown = rootView.findViewById(R.id.spinnerEscola);
        // Spinner Drop down elements
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected text is matched against school names. The placeholder "Selecione a
                // matricula" matches none, so selectedUrl stays "". With duplicate names the last
                // match wins.
                String text = dropdown.getSelectedItem().toString();
                Log.d("SpinnerNote","Entrou no spinner");
                // Reset before the comparison, so the check below only tests whether selectedUrl
                // is non-empty: any matched school starts a task, even the one already shown.
                newUrl = "";
                String selectedUrl = "";
                // Build the query of the selected enrollment
                for (  int i = 0; i < listSchools.size(); i++) {
                    if( listSchools.get(i).getName().equals(text) ){
                        // Example: class code "12" and enrollment "345" give
                        // "turma_id=12&matricula_id=345".
                        selectedUrl = "turma_id="+listSchools.get(i).getCode()+"&matricula_id="+listSchools.get(i).getMatricula();
                    }
                }

                if( !newUrl.equals(selectedUrl) ) {
                    newUrl = selectedUrl;
                    // The query becomes the task's urlNote. Its result goes through processData
                    // again, which replaces the spinner adapter.
                    UserInformationTask service = new UserInformationTask(user.getLogin(), user.getPassword(), user.getToken(), newUrl);
                    service.execute();
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A fresh User filled only from preferences. Missing keys yield "".
        user = new User();
        user.setLogin(sharedPref.getString("userLogin",""));
        user.setPassword(sharedPref.getString("passLogin",""));
        user.setToken(sharedPref.getString("tokenLogin",""));
        user.setUrl(sharedPref.getString("urlLogin",""));
        // The empty query fetches the first list, whose first item also carries the school data
        // for the spinner.
        UserInformationTask service = new UserInformationTask(user.getLogin(), user.getPassword(),user.getToken(),"");
        service.execute();

        tasksListViewDay =
                rootView.findViewById(R.id.list_notes_recycler);

        // use a linear layout manager
        tasksListViewDay.setHasFixedSize(true);
        mLayoutManagerDay = new LinearLayoutManager(getActivity());
        tasksListViewDay.setLayoutManager(mLayoutManagerDay);
        lista = new ArrayList<>();
        // Starts with an empty list; processData swaps in a new adapter when data arrives.
        mAdapterDay = new NotesAdapter(getActivity(), lista);
        tasksListViewDay.setAdapter(mAdapterDay);

        tasksSwipeRefreshDay = rootView.findViewById(R.id.swipe_refresh_notes);
        tasksSwipeRefreshDay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The refresh starts no task: the indicator is hidden 3000 ms later and the list
                // stays as it is.
                tasksSwipeRefreshDay.setRefreshing(true); //setRefreshing(false) to stop
                // When detached, no hide is scheduled and the indicator stays as set above.
                if( getActivity() != null ){
                    Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            tasksSwipeRefreshDay.setRefreshing(false);
                        }
                    };
                    int millisecond = 3000;
                    handler.postDelayed(r, millisecond);
                }

            }
        });
        // Shown after execute but still before onPostExecute, which runs later on this main thread
        // and dismisses it.
        sucessDialog("Carregando...");
        return rootView;
    }

    public void sucessDialog(String text){
        customDialog = new Dialog(getContext());
        //for not displaying the title bar we have used below line of code.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        customDialog.setCanceledOnTouchOutside(true);
        TextView tvText = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        // The message view is hidden, so the passed text is set but not displayed; HomeFragment's
        // copy shows it.
        tvText.setVisibility(View.GONE);
        tvText.setText(text);
        customDialog.show();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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

    public class UserInformationTask extends AsyncTask<Void, Void, List<Fact>> {

        private final String mEmail;
        private final String mPassword;
        private final String mToken;
        private String urlNote = "";
        User u = new User();

        /**
         * urlNote is the spinner's query, or "" for the first load, and is passed on to notessUser
         * unchanged.
         */
        UserInformationTask(String email, String password, String token,String urlNote) {
            mEmail = email;
            mPassword = password;
            mToken = token;
            this.urlNote = urlNote;
        }

        @Override
        protected List<Fact> doInBackground(Void... params) {
            User aux = new User();
            aux.setLogin(mEmail);
            aux.setPassword(mPassword);
            aux.setToken(mToken);
            aux.setUrl(sharedPref.getString("urlLogin",""));

            try {
                PegeService pegeService = new PegeService( getContext(), getResources());
                // getContext() and getResources() are read on the background thread, so a fragment
                // that is no longer attached ends in the catch below.
                List<Fact> factList = pegeService.notessUser(aux,urlNote);

                return factList;
            } catch (IllegalStateException e) {
                // The fragment was detached before this task ran.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(final List<Fact> list) {


            // An empty result leaves the list and the spinner unchanged.
            if (list.size() > 0) {
                Log.d("Teste","Dados de notas: "+list.size());
                lista = list;
                // processData reads get(0), so the size check above is its precondition.
                processData(lista);

            }
            // Runs for empty results too. customDialog was set at the end of onCreateView, before
            // this callback could run.
            customDialog.dismiss();
        }
    }
    /**
     * Query of the last spinner request; the item listener resets and compares it.
     */
    String newUrl = "";
    public void processData(List<Fact> factList){
        Log.d("Teste","Processando a lista: "+factList.size());
        lista = factList;
        // Only the first item's school data is used; the whole list feeds the RecyclerView.
        JsonArray dadosEscolas =  factList.get(0).getDadosEscolas();
        listSchoolsString = new ArrayList<>();
        // Index 0 is a placeholder that matches no school name.
        listSchoolsString.add("Selecione a matricula");
        for ( int i = 0; i < dadosEscolas.size();i++){
            School school = new School();
            // Each entry must be an object with string fields "school", "name" and "value". A
            // missing field makes get return null, and getAsString then throws.
            JsonObject object = dadosEscolas.get(i).getAsJsonObject();
            school.setName(object.get("school").getAsString());
            // The class code is the text of "name" before the first "-": "12-A" gives "12". A name
            // without "-" is the code as a whole.
            school.setCode(object.get("name").getAsString().split("-")[0]);
            // "value" becomes the enrollment id sent as matricula_id.
            school.setMatricula(object.get("value").getAsString());
            listSchools.add(school);
            listSchoolsString.add(object.get("school").getAsString());
        }
        // Any exception while building the spinner adapter is ignored, leaving the spinner's
        // previous items.
        try {
            adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.select_dialog_item, listSchoolsString);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dropdown.setAdapter(adapter);
        }catch (Exception e){

        }

        // A new adapter over lista replaces the old one rather than updating it in place.
        mAdapterDay = new NotesAdapter(getActivity(), lista);

        tasksListViewDay.setAdapter(mAdapterDay);
        Log.d("Teste","Processou a lista: "+factList.size());
    }

}
