/*
 * Builds an on-screen ID card from the data saved at login. onCreate sets a scaled background
 * image and then calls loadUserData, which reads the saved login, password and token from shared
 * preferences and starts three background tasks. Each task calls PegeService and fills a different
 * part of the card: the personal fields, the municipality and secretariat with a city link and QR
 * code, and a circular profile photo decoded from Base64. A "Validando..." dialog is opened just
 * after the tasks start, and the tasks hide it as their results come in. The preferences, the
 * dialog field and the views are shared with the tasks, so onCreate must assign them before any
 * task result is applied.
 */
package br.net.telterio.diariosincronizado.paisonline.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import net.glxn.qrgen.android.QRCode;

/**
 * Activity holding the ID card views; its inner tasks write into these views from onPostExecute.
 */
public class VirtualID extends AppCompatActivity {

    /**
     * Text views filled by renderUserData (personal fields) and by UserInformationSchoolTask
     * (municipality, secretariat, link).
     */
    private TextView nome, mae, pai, nascimento, secretaria, prefeitura, nis, link;
    private ImageView qrcode;
    /**
     * Only the most recently created dialog is kept here; the tasks' hide calls act on that one.
     */
    private Dialog customDialog;
    private SharedPreferences sharedPref;

    public ImageView imageProfile, imageCarteirinha;
    /**
     * Replaced by renderUserData with the login service result, so it starts as a credentials-only
     * User.
     */
    public User user;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_id);

        // Same preferences file that LoginActivity writes the userLogin, passLogin, tokenLogin and
        // urlLogin keys into after a successful login.
        sharedPref = getSharedPreferences( this.getString(R.string.app_name_shared), Context.MODE_PRIVATE);

        nome = findViewById(R.id.virtual_id_name);
        mae = findViewById(R.id.virtual_id_mae);
        pai = findViewById(R.id.virtual_id_pai);
        nascimento = findViewById(R.id.virtual_id_nascimento);
        secretaria = findViewById(R.id.id_secretaria);
        prefeitura = findViewById(R.id.id_prefeitura_mun);
        nis = findViewById(R.id.virtual_id_nis);

        link = findViewById(R.id.virtual_id_link);
        qrcode = findViewById(R.id.qrcode_aluno);

        imageProfile = findViewById(R.id.id_carteira_profile);

        try{

            // If the drawable is not a BitmapDrawable, the cast throws; the catch below leaves the
            // layout with its default background.
            Bitmap bit = ((BitmapDrawable) getResources().getDrawable(R.drawable.id_image_horizonte)).getBitmap();

            // Width is fixed at 512 and height keeps the aspect ratio; the 512.0 avoids integer
            // division. For example, a 1024x600 image becomes 512x300.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bit, 512, (int) (bit.getHeight()*(512.0/bit.getWidth())), true);

            // Create a Drawable and Set the Image to LinearLayout
            LinearLayout ll = findViewById(R.id.virtual_id_area);

            ll.setBackground(new BitmapDrawable(getResources(), scaledBitmap));
        } catch (Exception e){
            e.printStackTrace();
        }


        // Called last so the text views, QR view and profile image used by the tasks are already
        // found.
        loadUserData();
    }


    /**
     * Creates a new dialog on each call and replaces the customDialog field, then shows the
     * message in it.
     */
    public void sucessDialog(String message){
        customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);

        customDialog.setCanceledOnTouchOutside(true);
        TextView rs = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        rs.setText(message);

        customDialog.show();
    }

    /**
     * Missing keys default to an empty string. The URL is not passed to the tasks; each task reads
     * urlLogin from preferences itself.
     */
    public void loadUserData(){

        Log.d("Log", "Chegou aqiui");
        user = new User();

        user.setLogin(sharedPref.getString("userLogin", ""));
        user.setPassword(sharedPref.getString("passLogin", ""));
        user.setToken(sharedPref.getString("tokenLogin", ""));
        user.setUrl(sharedPref.getString("urlLogin", ""));

        // execute() runs these tasks one after another on AsyncTask's default serial executor, in
        // this order. Their onPostExecute callbacks run on the UI thread only after onCreate
        // returns, so customDialog is already set when they hide it.
        new UserInformationTask(user.getLogin(), user.getPassword(), user.getToken()).execute();
        new UserInformationSchoolTask(user.getLogin(), user.getPassword(), user.getToken()).execute();
        new UserProfileTask(user.getLogin(), user.getPassword(), user.getToken()).execute();

        sucessDialog("Validando...");

    }

    /**
     * Swaps in the service result and then resets its credentials and URL from preferences, so
     * those fields always hold the saved values whatever the service returned. A null getter value
     * shows as "null" after the label, because of string concatenation.
     */
    public void renderUserData(User user){
        Log.d("Log", "render aqiui:"+ user.getName());

        this.user = user;
        this.user.setLogin(sharedPref.getString("userLogin", ""));
        this.user.setPassword(sharedPref.getString("passLogin", ""));
        this.user.setToken(sharedPref.getString("tokenLogin", ""));
        this.user.setUrl(sharedPref.getString("urlLogin", ""));

        nome.setText("Nome: "+ this.user.getName());
        pai.setText("Pai: "+ this.user.getNameFather());
        mae.setText("Mãe: "+ this.user.getNameMother());
        nascimento.setText("Data de Nascimento: "+ this.user.getDepartment());

        nis.setText("NIS: "+ this.user.getPis());


        Log.d("Log", "render saiu aqiui");
    }

    /**
     * Fetches the user's data through the login service and renders it.
     */
    public class UserInformationTask extends AsyncTask<Void, Void, User> {

        /**
         * Credentials captured on the UI thread so doInBackground does not read them from the
         * activity.
         */
        private final String mEmail, mPassword, mToken;
        private User lastUser;


        UserInformationTask(String email, String password, String token) {

            lastUser = new User();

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


            PegeService ps = new PegeService(getApplicationContext(), getResources());
            user.setUrl(sharedPref.getString("urlLogin", ""));
            // The result may be null; onPostExecute checks for that before rendering.
            lastUser = ps.loginUser(user);

            return lastUser;
        }

        @Override
        protected void onPostExecute(final User user) {
            if(user != null) {
                Log.d("Teste", "Dados antes: "+ user.getEscola());
                renderUserData(user);
            }
            // Runs even when the result is null, so the dialog is not left open on failure.
            customDialog.hide();
        }
    }

    /**
     * Fetches the school and municipality data and fills the header texts, the access link and a
     * QR code for that link.
     */
    public class UserInformationSchoolTask extends AsyncTask<Void, Void, User> {

        private final String mEmail, mPassword, mToken;
        private User lastUser;


        UserInformationSchoolTask(String email, String password, String token) {

            lastUser = new User();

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

            PegeService ps = new PegeService(getApplicationContext(), getResources());
            user.setUrl(sharedPref.getString("urlLogin", ""));
            // The result can be null; onPostExecute only touches the views when it is not.
            lastUser = ps.schoolUser(user);

            return lastUser;
        }

        @Override
        protected void onPostExecute(final User user) {
            if(user != null) {

                Log.d("Teste", "Dados antes: "+ user.getEscola());

                prefeitura.setText(user.getPrefeitura());
                secretaria.setText(user.getSecretaria());

                if(user.getCidade() != null) {
                    // The city name becomes a subdomain: it is lowercased and its spaces are
                    // removed, so "Nova Cidade" becomes "novacidade". Without a city, the link
                    // uses the base host.
                    link.setText("Acesse: http://" + user.getCidade().toLowerCase().replaceAll(" ","") + ".portal.example");
                }
                else{
                    link.setText("Acesse: http://portal.example");
                }

                // Encodes the same URL as the link text, without the "Acesse: " prefix; the two
                // expressions must be kept in step.
                Bitmap link_qrcode = QRCode.from(user.getCidade() != null
                                ? "http://"+ user.getCidade().toLowerCase().replaceAll(" ","") +".portal.example"
                                : "http://portal.example")
                        .bitmap();
                qrcode.setImageBitmap(link_qrcode);
            }
            customDialog.hide();
        }
    }

    /**
     * Fetches the profile photo, which arrives as a Base64 string in the cover field, and shows it
     * as a circle.
     */
    public class UserProfileTask extends AsyncTask<Void, Void, User> {

        private final String mEmail, mPassword, mToken;
        private User lastUser;


        UserProfileTask(String email, String password, String token) {

            lastUser = new User();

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
            user.setUrl(sharedPref.getString("urlLogin", ""));

            // If the service throws, the error is logged and the credentials-only request user is
            // returned, so onPostExecute still runs with a non-null user.
            try {
                PegeService ps = new PegeService(getApplicationContext(), getResources());

                user = ps.imageProfileUser(user);

                lastUser = user;
            } catch(Exception e){
                Log.d("Erro", "Erro na perda do processo");
            }

            return user;
        }

        @Override
        protected void onPostExecute(final User user) {
            if(user != null) {

                Log.d("Teste", "Dados antes: "+ user.getCover());

                try {
                    // An empty cover skips decoding. A null cover throws here and goes to the
                    // outer catch, so the hide call below is not reached.
                    if (!user.getCover().equals("")) {

                        try {

                            // Decodes the Base64 text to raw bytes, and BitmapFactory turns those
                            // bytes into an image. Any failure is caught by the inner catch, which
                            // still lets the dialog hide.
                            byte[] decodedString = Base64.decode(user.getCover(), Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            RoundedBitmapDrawable dr =
                                    RoundedBitmapDrawableFactory.create(getResources(), decodedByte);
                            // setCircular crops the drawable to a circle.
                            dr.setCircular(true);

                            if (imageProfile != null)
                                imageProfile.setImageDrawable(dr);

                        } catch (Exception e){
                            Log.d("Erro", "Deu erro");
                        }

                    }
                    customDialog.hide();
                } catch (Exception e){
                    Log.d("Erro", "Deu erro");
                }
            }

        }
    }


}
