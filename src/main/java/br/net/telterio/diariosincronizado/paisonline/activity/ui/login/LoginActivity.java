/*
 * Signs a user in to the server URL of a chosen city. onCreate loads the list of cities from
 * PegeService into an autocomplete field. On a click, the login button checks that the typed city
 * maps to a URL, normalizes the username and Base64-encodes the password. It then starts
 * UserLoginTask, which calls loginUser in the background. An id of 1 or more counts as success:
 * the credentials, URL, token and name are saved to shared preferences, OneSignal tags are sent
 * and MainActivity is opened. Otherwise a dialog asks the user to check the credentials.
 */
package br.net.telterio.diariosincronizado.paisonline.activity.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.activity.MainActivity;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {

    private LoginViewModel loginViewModel;

    AutoCompleteTextView actv;
    SharedPreferences sharedPref;
    ArrayAdapter<String> adapter;
    ArrayList<String> cityNames;
    /**
     * Filled by loadCity and searched by findUrl, so loadCity must run before any click.
     */
    List<Fact> cities;
    private User user;
    private Dialog customDialog;
    private ProgressBar loadingProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs first because it also assigns actv, which the click handler reads.
        loadCity();

        // The factory is needed because LoginViewModel's constructor takes a repository.
        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        final Button loginButton = findViewById(R.id.login);
        // Must be set before findUrl and UserLoginTask run, because both write to these
        // preferences.
        sharedPref = getSharedPreferences( this.getString(R.string.app_name_shared), Context.MODE_PRIVATE);

        loadingProgressBar = findViewById(R.id.loading);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each path hides the bar again: the city error path hides it directly, and the
                // login path hides it in UserLoginTask.onPostExecute.
                loadingProgressBar.setVisibility(View.VISIBLE);

                // Any exception in this block is swallowed and the progress bar stays visible.
                try {
                    //Conferir se a cidade foi escolhida
                    if (findUrl(actv.getText().toString()).equals("")) {
                        // findUrl is called here and again below, so a valid city sends its
                        // OneSignal tag and saves cityLogin twice.
                        sucessDialog("Selecione a cidade corretamente");
                        loadingProgressBar.setVisibility(View.GONE);
                    }else {
                        //Conectando com o serviço de autenticação
                        user = new User();
                        // Uppercases the username and turns spaces into '+', so "ab cd" becomes
                        // "AB+CD".
                        user.setLogin(usernameEditText.getText().toString().toUpperCase().replaceAll(" ", "+"));
                        // getBytes uses the platform default charset. The DEFAULT flag adds line
                        // breaks to the Base64 output, and these are stripped below.
                        String password = Base64.encodeToString(passwordEditText.getText().toString().getBytes(), Base64.DEFAULT);

                        Log.d("Login", "Uset: " + user.getLogin());
                        // Strips the newlines so the encoded password is a single line.
                        user.setPassword(password.replaceAll("\n", ""));

                        //Encontrando a URL correspondente a cidade selecionada
                        user.setUrl(findUrl(actv.getText().toString()));
                        Log.e("RedirectProcess", "url: " + user.getUrl());

                        //Validando e fazendo o login do usuário
                        new UserLoginTask(user.getLogin(), user.getPassword(), user.getUrl()).execute();

                        //A navegação para a tela principal ocorre ao fim da UserLoginTask.
                        Log.e("RedirectProcess", "Ativacao ainda nao realizada");
                    }
                } catch (Exception e){ }
            }
        });
    }

    /**
     * Método para caregar todas as Cidades cadastas no serviço Pege
     */
    private void loadCity() {
        //Conectando ao serviço da classe PegeService e fazendo o buscando das cidade cadastradas
        cities = (new PegeService(getApplicationContext(), getResources())).loadCities(user);

        //Caso exista alguma cidade cadastrada ela será exibida na lista
        cityNames = new ArrayList<>();
        // With no cities, the adapter stays null and there are no suggestions. findUrl then always
        // returns an empty string, so every click shows the select-city dialog.
        if (cities.size() > 0) {
            for(int i =0; i < cities.size(); i++){
                cityNames.add(cities.get(i).getLabel());
            }

            adapter =  new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_item, cityNames);
        }

        actv = findViewById(R.id.city_user);
        // Suggestions start after the first typed character.
        actv.setThreshold(1);
        actv.setAdapter(adapter);
        actv.setTextColor(Color.RED);
    }

    /**
     * Método para pegar a URL correta(dominio Pege) correspondente a cidade selecionada
     * @param cidadeSelecionada nome da cidade escolhida na lista
     * @return URL da cidade, ou vazio se nenhuma cidade corresponder
     */
    public String findUrl(String cidadeSelecionada) {
        // Stays empty unless a label matches exactly, which is case-sensitive. The loop does not
        // stop at a match, so with duplicate labels the last one wins, and each match sends a tag
        // and writes preferences.
        String urlSelecionada = "";

        for(int i =0; i < cities.size(); i++) {
            if (cities.get(i).getLabel().equals(cidadeSelecionada)) {
                // The trailing slash is added so paths can be appended to the URL.
                urlSelecionada = cities.get(i).getContent() + "/";
                OneSignal.sendTag("userCity", cities.get(i).getId() + "");
                SharedPreferences.Editor editor = sharedPref.edit();

                String c = urlSelecionada.substring(urlSelecionada.indexOf("//") + 2, urlSelecionada.indexOf("."));
                Log.d("city", c);
                editor.putString("cityLogin", c);
                // commit writes synchronously, so the value is saved before the method returns.
                editor.commit();
            }
        }

        return urlSelecionada;
    }

    private void showLoginFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    private void workflowLogin(){
        loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Representa uma execução assincrona de uma task para autenticar o usuário.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Normalized login, encoded password and city URL, captured when the click happens.
         */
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

            //Cria um usuário genérico
            User user = new User();
            user.setLogin(mEmail);
            user.setPassword(mPassword);
            user.setUrl(urlLogin);
            Log.d("URL", user.getUrl());

            // Faz a validação do usuário
            PegeService ps = new PegeService(getBaseContext(), getResources());
            User newUser = ps.loginUser(user);
            // Any id below 1 is treated as a rejected login, and nothing is saved.
            if (newUser.getId() <1 ) {
                return false;
            } else {
                // These keys are the ones VirtualID reads later. The password is stored in its
                // Base64-encoded form.
                SharedPreferences.Editor editor = sharedPref.edit();
                OneSignal.sendTag("userLogin", mEmail);
                OneSignal.sendTag("userID", newUser.getId() + "");
                OneSignal.sendTag("urlLogin", urlLogin);
                editor.putString("userLogin", mEmail);
                editor.putString("passLogin", mPassword);
                editor.putString("urlLogin", urlLogin);
                editor.putString("tokenLogin", newUser.getToken());
                editor.putString("nameLogin", newUser.getName());
                // Committed synchronously before returning true, so MainActivity sees the saved
                // values.
                editor.commit();
                return true;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                loadingProgressBar.setVisibility(View.GONE);
                Log.e("RedirectProcess","Ativacao ainda nao realizada");
                Intent activity = new Intent(getApplicationContext(), MainActivity.class);
                // LoginActivity is not finished here, so it stays on the back stack.
                startActivity(activity);

            } else {
                loadingProgressBar.setVisibility(View.GONE);
                Log.e("RedirectProcess","Login incorreto");
                sucessDialog("Verifique sua credenciais de acesso. Login incorreto!");
            }
        }
    }

    private void updateUiWithUser(LoggedInUserView model) {
    }

    /**
     * Uses the message layout, unlike VirtualID's process layout, and forces the text view to be
     * visible before filling it.
     */
    public void sucessDialog(String message){
        customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_message_view);

        customDialog.setCanceledOnTouchOutside(true);
        TextView rs = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        rs.setVisibility(View.VISIBLE);
        rs.setText(message);

        customDialog.show();
    }
}
