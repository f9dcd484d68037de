/*
 * Shows the classes (Fact items) of the logged user for one month, chosen with twelve month
 * buttons. Credentials come from the app's shared preferences in onCreate. onCreateView binds the
 * buttons and the list, then starts a UserProfileTask for January. Each task calls
 * PegeService.classesUser off the main thread; its onPostExecute closes the dialog and hands the
 * list to processData, which swaps in a new ClasseAdapter. The service field holds the one running
 * task, and customDialog holds the one visible dialog, shared by the loading and message dialogs.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.activity.ClasseAdapter;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the classes registered for the logged user, one month at a time.
 */
public class ClassesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Month buttons in calendar order; each is bound in onCreateView and reset by clearButtons.
     */
    private Button btn_jan, btn_fev, btn_mar, btn_abr, btn_mai, btn_jun, btn_jul, btn_ago, btn_set, btn_out, btn_nov, btn_dez;

    private View view;
    private OnFragmentInteractionListener mListener;
    private User user;
    /**
     * The task in flight. It is replaced, with the old one cancelled, on each month click, and it
     * is cancelled on detach.
     */
    private UserProfileTask service;

    /**
     * Single slot shared by the loading and message dialogs, so at most one of them is on screen
     * at a time.
     */
    private Dialog customDialog;

    private RecyclerView.LayoutManager  mLayoutManagerDay;
    private RecyclerView.Adapter mAdapterDay;
    private String mParam1;
    private String mParam2;
    private RecyclerView tasksListViewDay;
    private ProgressBar loadingProgressBar;
    private SwipeRefreshLayout tasksSwipeRefreshDay;
    /**
     * The data behind the current adapter, swapped whole by processData.
     */
    private List<Fact> listFacts;
    private String month;
    private SharedPreferences sharedPref;

    public ClassesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClassesFragment.
     */
    public static ClassesFragment newInstance(String param1, String param2) {
        ClassesFragment fragment = new ClassesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the same private preferences file as the application class, named by
        // app_name_shared.
        sharedPref = getContext().getSharedPreferences(
                getString(R.string.app_name_shared), Context.MODE_PRIVATE);

        // A new User, so the values read below always start from an empty object.
        user = new User();

        // Missing keys read as empty strings, so a task still runs, with empty credentials.
        user.setLogin(sharedPref.getString("userLogin", ""));
        user.setPassword(sharedPref.getString("passLogin", ""));
        user.setToken(sharedPref.getString("tokenLogin", ""));
        user.setUrl(sharedPref.getString("urlLogin",""));
        // Used only by the first load in onCreateView, and it names January.
        month = "01";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_classes, container, false);

        // Each of the twelve listeners passes its button and its two-digit month, from "01" to
        // "12", to selectButton; they differ in nothing else.
        btn_jan = view.findViewById(R.id.btn_class_jan);
        btn_jan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_jan, "01");
            }
        });

        btn_fev = view.findViewById(R.id.btn_class_fev);
        btn_fev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_fev, "02");
            }
        });

        btn_mar = view.findViewById(R.id.btn_class_mar);
        btn_mar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_mar, "03");
            }
        });

        btn_abr = view.findViewById(R.id.btn_class_abr);
        btn_abr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_abr, "04");
            }
        });

        btn_mai = view.findViewById(R.id.btn_class_mai);
        btn_mai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_mai, "05");
            }
        });

        btn_jun = view.findViewById(R.id.btn_class_jun);
        btn_jun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_jun, "06");
            }
        });

        btn_jul = view.findViewById(R.id.btn_class_jul);
        btn_jul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_jul, "07");
            }
        });

        btn_ago = view.findViewById(R.id.btn_class_ago);
        btn_ago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_ago, "08");
            }
        });

        btn_set = view.findViewById(R.id.btn_class_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_set, "09");
            }
        });

        btn_out = view.findViewById(R.id.btn_class_out);
        btn_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_out, "10");
            }
        });

        btn_nov = view.findViewById(R.id.btn_class_nov);
        btn_nov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_nov, "11");
            }
        });

        btn_dez = view.findViewById(R.id.btn_class_dez);
        btn_dez.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("action", "send click");
                selectButton(btn_dez, "12");
            }
        });

        tasksListViewDay = view.findViewById(R.id.list_classes_recycler);
        // Declares that item changes never change the RecyclerView's own size, so it can skip a
        // relayout on updates.
        tasksListViewDay.setHasFixedSize(true);

        mLayoutManagerDay = new LinearLayoutManager(getActivity());
        tasksListViewDay.setLayoutManager(mLayoutManagerDay);

        // Starts empty so the list can be shown before any reply arrives; processData later
        // replaces both the list and the adapter.
        listFacts = new ArrayList<Fact>();

        mAdapterDay = new ClasseAdapter(getActivity(), listFacts);
        tasksListViewDay.setAdapter(mAdapterDay);

        tasksSwipeRefreshDay = view.findViewById(R.id.swipe_refresh_classes);
        // The gesture starts no new load. It shows the spinner and, while the fragment has an
        // activity, hides it 3000 ms later.
        tasksSwipeRefreshDay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tasksSwipeRefreshDay.setRefreshing(true);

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

        // Runs after all twelve buttons are bound, since it touches each of them. It leaves no
        // month marked, although January is the month loaded.
        clearButtons();

        // This first task runs without a loading dialog, so customDialog can still be null when it
        // finishes.
        service = new UserProfileTask(user.getLogin(),
                user.getPassword(), user.getToken(), month);
        service.execute();

        return view;
    }

    /**
     * The month parameter shadows the field, so the field keeps its first value. Each click cancels
     * the task of the click before it, so only the last month chosen sets the list.
     */
    public void selectButton(Button btn, String month) {
        // Only the clicked button ends up selected, pressed and blue; every other button keeps the
        // subTitlePege background.
        clearButtons();
        btn.setSelected(true);
        btn.setPressed(true);
        btn.setBackgroundResource(R.color.bluePege);
        // The dialog must exist before the task runs, because onPostExecute hides it.
        sucessDialog("Carregando aulas...");
        // service is never null here, because onCreateView creates the first task before any click
        // can happen.
        service.cancel(true);
        service = new UserProfileTask(user.getLogin(),
                user.getPassword(), user.getToken(), month);
        service.execute();
    }

    public void sucessDialog(String value) {
        // This replaces customDialog, so the dialog before it is dismissed first.
        if (customDialog != null) {
            customDialog.dismiss();
        }
        customDialog = new Dialog(getContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        // Tapping outside closes the dialog but does not cancel the task, whose result still
        // arrives.
        customDialog.setCanceledOnTouchOutside(true);
        TextView mensage = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        mensage.setVisibility(View.VISIBLE);
        mensage.setText(value);
        customDialog.show();

    }

    /**
     * Same as sucessDialog but with the message layout; because both use customDialog, showing one
     * closes the other.
     */
    public void messageDialog(String value) {
        if (customDialog != null) {
            customDialog.dismiss();
        }
        customDialog = new Dialog(getContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_message_view);
        customDialog.setCanceledOnTouchOutside(true);
        TextView mensage = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        mensage.setVisibility(View.VISIBLE);
        mensage.setText(value);
        customDialog.show();

    }

    public void clearButtons() {
        btn_jan.setSelected(false);
        btn_fev.setSelected(false);
        btn_mar.setSelected(false);
        btn_abr.setSelected(false);
        btn_mai.setSelected(false);
        btn_jun.setSelected(false);
        btn_jul.setSelected(false);
        btn_ago.setSelected(false);
        btn_set.setSelected(false);
        btn_out.setSelected(false);
        btn_nov.setSelected(false);
        btn_dez.setSelected(false);

        btn_jan.setBackgroundResource(R.color.subTitlePege);
        btn_fev.setBackgroundResource(R.color.subTitlePege);
        btn_mar.setBackgroundResource(R.color.subTitlePege);
        btn_abr.setBackgroundResource(R.color.subTitlePege);
        btn_mai.setBackgroundResource(R.color.subTitlePege);
        btn_jun.setBackgroundResource(R.color.subTitlePege);
        btn_jul.setBackgroundResource(R.color.subTitlePege);
        btn_ago.setBackgroundResource(R.color.subTitlePege);
        btn_set.setBackgroundResource(R.color.subTitlePege);
        btn_out.setBackgroundResource(R.color.subTitlePege);
        btn_nov.setBackgroundResource(R.color.subTitlePege);
        btn_dez.setBackgroundResource(R.color.subTitlePege);
    }

    /**
     * Replaces the list and builds a new adapter instead of updating the old one.
     */
    public void processData(List<Fact> list) {
        Log.d("Teste", "Processando a lista: " + list.size());
        listFacts = list;
        mAdapterDay = new ClasseAdapter(getActivity(), listFacts);
        tasksListViewDay.setAdapter(mAdapterDay);
        Log.d("Teste", "Processou a lista: " + list.size());
        // An empty month is not treated as an error: the list is cleared and a message dialog says
        // no classes were recorded.
        if(list.size()==0){
            messageDialog("Nenhuma aula registrada!");
        }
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
        // A reply that comes after the screen is left has nothing to show in.
        if (service != null) {
            service.cancel(true);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Loads one month's classes in the background. As an inner class it reads the fragment's
     * sharedPref and reports to the fragment that created it. Login, password, token and month are
     * fixed when the task is built.
     */
    public class UserProfileTask extends AsyncTask<Void, Void, List<Fact>> {

        private final String mEmail;
        private final String mPassword;
        private final String mToken;
        private final String monthM;
        private List<Fact> fatos;
        private User u;

        UserProfileTask(String email, String password, String token, String month) {
            u = new User();
            mEmail = email;
            mPassword = password;
            mToken = token;
            monthM = month;
        }

        /**
         * Runs on a worker thread and does not touch the fragment's list or views.
         */
        @Override
        protected List<Fact> doInBackground(Void... voids) {
            User u = new User();
            u.setLogin(mEmail);
            u.setPassword(mPassword);
            u.setToken(mToken);
            // The URL is read from preferences when the task runs, not taken from the fragment's
            // user.
            u.setUrl(sharedPref.getString("urlLogin",""));
            try {
                // A new service is made for each run, built with the fragment's context and
                // resources.
                PegeService sync = new PegeService(getContext(), getResources());
                // Any exception, including a null list reaching size(), skips the assignment and
                // leaves fatos null, which onPostExecute treats as a failure.
                List<Fact> list = sync.classesUser(u, monthM);
                Log.d("Teste", "Dados dentro: " + list.size());
                fatos = list;
            } catch (Exception e) {
                Log.d("Erro", "Erro ao carregar profile");
            }

            return fatos;

        }

        /**
         * Called on the main thread and skipped for a cancelled task, which is how cancel(true) in
         * selectButton and onDetach keeps old replies out of the list.
         */
        @Override
        protected void onPostExecute(List<Fact> value) {
            // A null result leaves the list as it was and tells the user.
            if (value != null) {
                Log.d("Teste", "Dados dentro2: " + value.size());
                // On the first load customDialog can be null; the catch absorbs that exception so
                // the list is still processed.
                try {
                    customDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                processData(value);
            } else {
                // Shown whenever doInBackground returned null; messageDialog replaces the loading
                // dialog with this message.
                messageDialog("Não foi possível carregar as aulas!");
            }
        }

    }


}
