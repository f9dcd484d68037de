/*
 * Shows the logged user's profile screen by running three background loads in a fixed chain.
 * onCreateView binds the labels and calls loadUserData, which starts the personal-data task. Its
 * result sets the greeting and starts the school task, whose result fills the school and
 * enrollment labels and starts the profile-picture task. Each stage reads login, password, token
 * and URL again from the shared preferences opened in onCreate. The loading dialog is shown only
 * on the first load after onCreate, and it is closed when the school stage finishes, or earlier if
 * the personal stage gets no user.
 */
package br.net.telterio.diariosincronizado.paisonline.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

public class HomeFragment extends Fragment {
    private Dialog customDialog;
    private ProgressBar loadingProgressBar;
    private ImageView imageProfile;
    /**
     * Labels filled from the school result; student_name instead gets the greeting built from the
     * personal result.
     */
    private TextView student_name,schoolName,locationName,turnoLabel,ensinoLabel,turmaLabel,anoLabel,matriculalabel,situacaoLabel,anoMatriculaLabel;

    /**
     * True from onCreate until the first loadUserData shows the dialog, so later view recreations
     * on the same instance reload the data without showing it.
     */
    private boolean firstLoading;

    /**
     * user is rebuilt in loadUserData, then replaced by the school result through setUserReturn;
     * renderUserData and renderImage overwrite its credentials from preferences before each stage
     * starts.
     */
    private User user; private UserProfileTask  profileService;
    private UserInformationPersonalTask personalService;
    private UserInformationTask service;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Opened in onCreate; every task reads "urlLogin" from it on its background thread, so
     * onCreate must run before any task starts.
     */
    private SharedPreferences sharedPref;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public HomeFragment() {
        // Required empty public constructor
    }

    public HomeFragment(User user) {
        this.user = user;
    }

    /**
     * Called with the school result, so this.user becomes that object and renderImage then writes
     * the stored credentials into it.
     */
    public void setUserReturn( User user ){
        this.user = user;
    }

    /**
     * Stores both values in the arguments Bundle under ARG_PARAM1 and ARG_PARAM2, using the
     * no-argument constructor that the platform also calls when it recreates the fragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() is available here because onCreate runs after attach; the preferences file
        // name comes from a string resource that NotesFragment uses too.
        sharedPref = getContext().getSharedPreferences(getString(R.string.app_name_shared), Context.MODE_PRIVATE);
        firstLoading = true;
        Log.d("Loading","Loding is: "+firstLoading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        imageProfile = rootView.findViewById(R.id.imageView);
        student_name = rootView.findViewById(R.id.student_name);
        schoolName = rootView.findViewById(R.id.school_name);
        locationName = rootView.findViewById(R.id.school_location);
        turnoLabel = rootView.findViewById(R.id.turno_label);
        ensinoLabel = rootView.findViewById(R.id.ensino_label);
        turmaLabel = rootView.findViewById(R.id.turma_label);
        anoLabel = rootView.findViewById(R.id.ano_label);
        matriculalabel = rootView.findViewById(R.id.matricula_label);
        situacaoLabel = rootView.findViewById(R.id.situacao_label);
        anoMatriculaLabel = rootView.findViewById(R.id.data_label);

        // Must follow the findViewById calls, because the task callbacks write into these views.
        loadUserData();
        // user is non-null here because loadUserData just created it; the token logged is the
        // stored one or "".
        Log.d("Teste","Chegou aqui:"+user.getToken());
        return rootView;
    }

    /**
     * Builds a new Dialog on every call and replaces customDialog. The tasks close the dialog
     * later with dismiss(). Touching outside it also cancels it.
     */
    public void sucessDialog(String text){
        customDialog = new Dialog(getContext());
        //for not displaying the title bar we have used below line of code.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        customDialog.setCanceledOnTouchOutside(true);
        TextView tvText = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        // Made visible so the passed text shows; NotesFragment's copy of this method hides the
        // same view.
        tvText.setVisibility(View.VISIBLE);
        tvText.setText(text);
        customDialog.show();
    }

    /**
     * Forwards the Uri only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void loadUserData(){
        // A fresh User. Any user passed to the constructor or set earlier is discarded, and the
        // fields come only from preferences. A missing key yields "".
        user = new User();
        user.setLogin(sharedPref.getString("userLogin",""));
        user.setPassword(sharedPref.getString("passLogin",""));
        user.setToken(sharedPref.getString("tokenLogin",""));
        user.setUrl(sharedPref.getString("urlLogin",""));
        personalService =
                new UserInformationPersonalTask(user.getLogin(), user.getPassword(),user.getToken() );
        // execute() returns at once. The dialog below is therefore shown before any result, since
        // onPostExecute runs later on this same main thread.
        personalService.execute();
        Log.d("Service","carga 1");
        if (firstLoading) {
            sucessDialog("Carregando suas informações...");
            firstLoading = false;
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

    // Loads the personal data (name) of the logged user.
    public class UserInformationPersonalTask extends AsyncTask<Void, Void, User> {

        /**
         * Credentials are captured at construction, while the URL is read from preferences when
         * the task runs.
         */
        private final String mEmail;
        private final String mPassword;
        private final String mToken;
        /**
         * Holds the service result that doInBackground returns.
         */
        User u = new User();

        UserInformationPersonalTask(String email, String password, String token) {
            mEmail = email;
            mPassword = password;
            mToken = token;
        }

        @Override
        protected User doInBackground(Void... params) {
            User aux = new User();
            aux.setLogin(mEmail);
            aux.setPassword(mPassword);
            aux.setToken(mToken);
            aux.setUrl(sharedPref.getString("urlLogin",""));
            try {
                // getResources() throws IllegalStateException once the fragment has no host, and
                // the catch turns that into a null result.
                PegeService pegeService = new PegeService( getContext(), getResources());
                u = pegeService.loginUser(aux);
            } catch (IllegalStateException e) {
                // The fragment was detached before this task ran.
                return null;
            }
            return u;
        }

        @Override
        protected void onPostExecute(final User user) {


            // On null the chain stops here and the loading dialog closes.
            if (user != null) {
                Log.d("Teste","Dados antes: "+user.getName());
                // Hands on to the school stage; the dialog stays open until that stage ends.
                renderUserData(user);

            } else if (customDialog != null) {
                customDialog.dismiss();
            }
        }
    }

    public void renderUserData(User user){

        // Only the name from the personal result is used. The credentials for the next stage are
        // read again from preferences, not taken from this result.
        student_name.setText("Olá, "+user.getName());
        this.user.setLogin(sharedPref.getString("userLogin",""));
        this.user.setPassword(sharedPref.getString("passLogin",""));
        this.user.setToken(sharedPref.getString("tokenLogin",""));
        this.user.setUrl(sharedPref.getString("urlLogin",""));

        // this.user is the object built in loadUserData, or the school result from an earlier pass
        // through the chain.
        service = new UserInformationTask(this.user.getLogin(), this.user.getPassword(),this.user.getToken() );
        service.execute();
        Log.d("Service","carga 2");
    }

    /**
     * Starts the last stage. user is the school result stored by setUserReturn, so the stored
     * credentials are written into that object before being copied into the task.
     */
    public void renderImage(){
        user.setLogin(sharedPref.getString("userLogin",""));
        user.setPassword(sharedPref.getString("passLogin",""));
        user.setToken(sharedPref.getString("tokenLogin",""));
        user.setUrl(sharedPref.getString("urlLogin",""));
        profileService =
                new UserProfileTask(user.getLogin(), user.getPassword(),user.getToken() );
        profileService.execute();
        Log.d("Service","carga 3");
    }

    // Loads the school and enrollment data of the logged user.
    public class UserInformationTask extends AsyncTask<Void, Void, User> {

        private final String mEmail;
        private final String mPassword;
        private final String mToken;
        User u = new User();

        UserInformationTask(String email, String password, String token) {
            mEmail = email;
            mPassword = password;
            mToken = token;
        }

        @Override
        protected User doInBackground(Void... params) {
            User aux = new User();
            aux.setLogin(mEmail);
            aux.setPassword(mPassword);
            aux.setToken(mToken);
            aux.setUrl(sharedPref.getString("urlLogin",""));
            try {
                PegeService pegeService = new PegeService( getContext(), getResources());

                // Returns a user carrying the school fields that onPostExecute writes into the
                // labels.
                u = pegeService.schoolUser(aux);
            } catch (IllegalStateException e) {
                // The fragment was detached before this task ran.
                return null;
            }
            return u;
        }

        @Override
        protected void onPostExecute(final User user) {


            if (user != null) {
                Log.d("Teste","Dados antes: "+user.getEscola());
                // Replaces this.user with the school result; renderImage below writes into that
                // object.
                setUserReturn(user);
                schoolName.setText(user.getEscola());
                // Joined with a comma and no space: city "X" and state "Y" give "X,Y". A null part
                // shows as "null".
                locationName.setText(user.getCidade()+","+user.getEstado());
                turnoLabel.setText(user.getTurno());
                ensinoLabel.setText(user.getNivelensino());
                turmaLabel.setText(user.getTurma());
                anoLabel.setText(user.getAno());
                // A null enrollment number leaves the label as it was, and an empty one shows "-".
                if( user.getMatricula() != null ) {
                    if (user.getMatricula().equals("")) {
                        matriculalabel.setText("-");
                    } else {
                        matriculalabel.setText(user.getMatricula());
                    }
                }
                Log.d("Situacao","Situacao: "+user.getSituacaoMatricula());
                // A null status shows "Matriculado"; an empty string is shown as it is.
                if( user.getSituacaoMatricula() != null ){
                    situacaoLabel.setText(user.getSituacaoMatricula());
                }else{
                    situacaoLabel.setText("Matriculado");
                }

                anoMatriculaLabel.setText(user.getDatamatricula());
                // The picture stage starts only when school data arrived.
                renderImage();

            }
            // Closes the loading dialog whether or not data arrived; any exception from dismiss is
            // ignored.
            try{
                customDialog.dismiss();
            }catch (Exception e){

            }
        }
    }

    // Loads the profile picture (Base64 encoded) of the logged user.
    public class UserProfileTask extends AsyncTask<Void, Void, User> {

        private final String mEmail;
        private final String mPassword;
        private final String mToken;
        User u = new User();

        UserProfileTask(String email, String password, String token) {
            mEmail = email;
            mPassword = password;
            mToken = token;
        }

        @Override
        protected User doInBackground(Void... params) {
            User aux = new User();
            aux.setLogin(mEmail);
            aux.setPassword(mPassword);
            aux.setToken(mToken);
            aux.setUrl(sharedPref.getString("urlLogin",""));
            PegeService pegeService = null;
            try{
                // Any exception here, including a null activity after detach, is logged. The
                // request object aux is then returned instead of null, so onPostExecute still
                // takes its non-null branch.
                pegeService = new PegeService( getActivity().getBaseContext(), getResources());
                aux = pegeService.imageProfileUser(aux);
                u = aux;
            }catch (Exception e){
                Log.d("Erro","Erro na perda do processo");
            }

            // Returns aux, not u: on success they are the same object, and on failure aux is still
            // the request built above.
            return aux;
        }

        @Override
        protected void onPostExecute(final User user) {


            if (user != null) {
                Log.d("Teste","Dados antes: "+user.getCover());
                try{
                    // A null cover makes equals throw NullPointerException, which the outer catch
                    // logs. An empty cover keeps the current image.
                    if( !user.getCover().equals("") ){
                        try {
                            // Malformed Base64 makes decode throw IllegalArgumentException; the
                            // inner catch logs it and leaves the image unchanged.
                            byte[] decodedString = Base64.decode(user.getCover(), Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), decodedByte);
                            // Crops the bitmap to a circle for the profile view.
                            dr.setCircular(true);
                            if(imageProfile != null )
                                imageProfile.setImageDrawable(dr);
                        }catch (Exception e){
                            Log.d("Erro","Deu erro");
                        }
                    }
                    customDialog.dismiss();
                }catch (Exception e){
                    Log.d("Erro","Deu erro");
                }

            }
            // This dismiss also runs for a null user and when an exception skipped the dismiss
            // above.
            try{
                customDialog.dismiss();
            }catch (Exception e){

            }
        }
    }

}
