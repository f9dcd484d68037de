/*
 * Picks the first screen at launch by reading the stored login and password from the app's shared
 * preferences. It opens MainActivity when both are non-empty and LoginActivity otherwise. It then
 * finishes at once, so pressing back on the next screen does not return here.
 */
package br.net.telterio.diariosincronizado.paisonline.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.activity.ui.login.LoginActivity;
import br.net.telterio.diariosincronizado.paisonline.bean.User;

/**
 * This is the main activity where shows verification
 */
public class ValidationActivity extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_validation);

        sharedPref = this.getSharedPreferences(
                getString(R.string.app_name_shared), Context.MODE_PRIVATE);

        //busca as configurações e validações associadas ao APP
        user = new User();
        // The token and url are read into user as well, but only the login and password decide
        // which screen opens.
        user.setLogin(sharedPref.getString("userLogin", ""));
        user.setPassword(sharedPref.getString("passLogin", ""));
        user.setToken(sharedPref.getString("tokenLogin", ""));
        user.setUrl(sharedPref.getString("urlLogin", ""));

        //inicia a validação
        if (!user.getLogin().equals("") && !user.getPassword().equals("")) {
            Log.e("RedirectProcess", "Ativacao ainda nao realizada");
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else {
            Log.e("RedirectProcess", "Ativacao ainda nao realizada");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
        finish();


    }
}
