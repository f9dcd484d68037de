/*
 * Runs the main screen: a bottom navigation bar swaps fragments into container_content and sets
 * the title, and a side drawer opens other activities, starts an exercise login or logs out.
 * onCreate opens a private SharedPreferences store, selects the dashboard tab and calls
 * loadUserData, which reads the stored login fields and starts UserInformationTask. That task's
 * result goes to renderUserData, which fills the drawer header and starts UserProfileTask, whose
 * result goes to renderUserDataImage to draw a round cover picture. The inner AsyncTasks read
 * sharedPref from the activity, so they rely on onCreate having set it before any task starts.
 */
package br.net.telterio.diariosincronizado.paisonline.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.activity.ui.login.LoginActivity;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.fragment.ClassesFragment;
import br.net.telterio.diariosincronizado.paisonline.fragment.HomeFragment;
import br.net.telterio.diariosincronizado.paisonline.fragment.NotesFragment;
import br.net.telterio.diariosincronizado.paisonline.fragment.OccurencesFragment;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ProgressBar loadingProgressBar;
    /**
     * The user for the dashboard tab: null until loadUserData runs, then a User holding only
     * stored credentials until renderUserData replaces it with the service's result.
     */
    private User user = null;
    private ImageView imageProfile;
    /**
     * Set in onCreate; the home tab uses it to open the drawer.
     */
    DrawerLayout drawer;

    /**
     * finish() ends this activity and System.exit(0) then stops the whole process, so nothing
     * after this call runs.
     */
    public void closeApp(){
        finish();
        System.exit(0);
    }
    private TextView fragmentTitle;
    private SharedPreferences sharedPref;
    /**
     * Returns the store opened in onCreate; called before onCreate it returns null.
     */
    public SharedPreferences getSharedPref(){
            return sharedPref;
    }
    private NavigationView navigationView;

    /**
     * Handles the bottom tabs: each content tab sets the title text in black and replaces whatever
     * is in container_content with a new fragment.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerUser
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            fragmentTitle = findViewById(R.id.content_title_fragment);
            // A fresh transaction for each tap; only the content cases commit it, and the drawer
            // case drops it uncommitted.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragmentTitle.setTextColor(Color.BLACK);


            switch (item.getItemId()) {
                case R.id.navigation_dashboard:
                    fragmentTitle.setText(R.string.title_dashboard);

                    // Passes the user on once one is loaded; a dashboard built before loadUserData
                    // runs gets the no-argument fragment instead.
                    if(user != null){
                        transaction.replace(R.id.container_content, new HomeFragment(user));
                    }else{
                        transaction.replace(R.id.container_content, new HomeFragment());
                    }

                    // commitAllowingStateLoss commits even after the activity saved its state, so
                    // a late tap does not throw; the swap may simply be lost if the activity is
                    // later restored.
                    transaction.commitAllowingStateLoss();
                    return true;
                case R.id.navigation_contact:
                    fragmentTitle.setText(R.string.title_contact);
                    transaction.replace(R.id.container_content, new NotesFragment());
                    transaction.commitAllowingStateLoss();
                    return true;
                case R.id.navigation_notifications:
                    fragmentTitle.setText(R.string.title_notifications);
                    transaction.replace(R.id.container_content, new OccurencesFragment());
                    transaction.commitAllowingStateLoss();
                    return true;
                case R.id.navigation_places:
                    fragmentTitle.setText(R.string.title_places);
                    transaction.replace(R.id.container_content, new ClassesFragment());
                    transaction.commitAllowingStateLoss();
                    return true;
                // The drawer tab only opens the drawer and returns false, so it is not marked as
                // the selected tab.
                case R.id.navigation_home:
                    drawer.openDrawer(GravityCompat.START);
                    return false;
            }
            // An unknown id changes nothing and leaves the current selection.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        BottomNavigationView navView = findViewById(R.id.navigation);
        drawer = findViewById(R.id.drawer_layout);

        // A private store named by the app_name_shared string; every read and write of login data
        // in this file goes through it.
        sharedPref = getSharedPreferences(
                this.getString(R.string.app_name_shared), Context.MODE_PRIVATE
        );

        navigationView = findViewById(R.id.nav_view);

        // The listener must be set before the selection below, or that selection would not reach
        // it.
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerUser);

        fragmentTitle = findViewById(R.id.content_title_fragment);
        // This comes before loadUserData, so any fragment the listener builds now sees a null
        // user.
        navView.setSelectedItemId(R.id.navigation_dashboard);

        // Drawer items go to this activity's onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);


        // Runs after the views are found, because renderUserData later writes into
        // navigationView's header.
        loadUserData();


    }
    /**
     * Builds a User from the stored login, password, token and URL, each falling back to an empty
     * string when missing. It keeps that user as the current one and starts UserInformationTask
     * with the first three; the task reads the URL from the store itself.
     */
    public void loadUserData(){
        Log.d("Log","Chegou aqiui");
        user = new User();
        user.setLogin(sharedPref.getString("userLogin", ""));
        user.setPassword(sharedPref.getString("passLogin", ""));
        user.setToken(sharedPref.getString("tokenLogin", ""));
        user.setUrl(sharedPref.getString("urlLogin", ""));

        UserInformationTask resp = new UserInformationTask(user.getLogin(), user.getPassword(), user.getToken());
        resp.execute();
    }

    /**
     * Clears the five login keys; putString with null removes a key, so later reads fall back to
     * their defaults, and loadUserData would then see empty strings. commit writes before it
     * returns, so a LoginActivity started next sees the cleared store.
     */
    public void logoffUser(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("userLogin", null);
        editor.putString("passLogin", null);
        editor.putString("urlLogin", null);
        editor.putString("tokenLogin", null);
        editor.putString("nameLogin", null);
        editor.commit();
    }
    /**
     * Called on the main thread with UserInformationTask's result. It keeps that object but
     * overwrites its credentials and URL with the stored ones, so later tasks use exactly what was
     * saved. It then writes the name, and "ID: " plus the id, into the drawer header and starts
     * UserProfileTask to fetch the picture.
     */
    public void renderUserData(User user){
        Log.d("Log","render aqiui:"+user.getName());
        this.user = user;
        this.user.setLogin(sharedPref.getString("userLogin", ""));
        this.user.setPassword(sharedPref.getString("passLogin", ""));
        this.user.setToken(sharedPref.getString("tokenLogin", ""));
        this.user.setUrl(sharedPref.getString("urlLogin", ""));

        View headerView = navigationView.getHeaderView(0);
        TextView userName = headerView.findViewById(R.id.app_username);
        userName.setText(this.user.getName());

        TextView userId = headerView.findViewById(R.id.app_usermail);
        userId.setText("ID: "+this.user.getId());
        imageProfile=headerView.findViewById(R.id.app_usercover);
        UserProfileTask resp = new UserProfileTask(this.user.getLogin(), this.user.getPassword(), this.user.getToken());
        resp.execute();
        Log.d("Log","render saiu aqiui" );

    }
    /**
     * Copies only the cover into the current user, so this.user must already be set;
     * renderUserData sets it before it starts the task that calls this. The cover is Base64 text
     * that is decoded to a bitmap and drawn as a circle; any exception on the way is logged and
     * the old picture stays.
     */
    public void renderUserDataImage(User user){
        Log.d("Log","render aqiui:"+user.getName());
        this.user.setCover(user.getCover());

        imageProfile = (ImageView)navigationView.getHeaderView(0).findViewById(R.id.app_usercover);
        if(!this.user.getCover().equals("")){
            try{
                byte[] imageBytes = Base64.decode(this.user.getCover(), Base64.DEFAULT);
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                dr.setCircular(true);

                if(imageProfile!= null) {
                    imageProfile.setImageDrawable(dr);
                }
            }catch(Exception e){
                Log.d("Erro", "Deu erro");
            }
        }

        Log.d("Log","render saiu daqui image");

    }
    /**
     * Back first closes an open drawer; only when the drawer is closed does it do the default
     * action.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings is consumed without any action; other ids fall through to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles side drawer items: two open activities, one starts an exercise login and one logs
     * out. Every item, even an unknown one, closes the drawer and returns true so it shows as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_slideshow) {
            startActivity(new Intent(getApplicationContext(), VirtualID.class));
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(getApplicationContext(), ProfileActivity.class));

        } else if (id == R.id.nav_exercicio) {
            // Reads the stored fields fresh instead of using this.user, so this works even before
            // the info task has finished.
            User user = new User();
            user.setLogin(sharedPref.getString("userLogin", ""));
            user.setPassword(sharedPref.getString("passLogin", ""));
            user.setToken(sharedPref.getString("tokenLogin", ""));
            user.setUrl(sharedPref.getString("urlLogin", ""));

            // replaceAll takes a regex, hence the escaped plus; each '+' in the login becomes a
            // space, e.g. "a+b" becomes "a b". This task gets the URL, not the token.
            UserExercicioTask resp = new UserExercicioTask(user.getLogin().replaceAll("\\+", " "), user.getPassword(), user.getUrl());
            resp.execute();

        } else if (id == R.id.nav_send) {
            // Clears the store before LoginActivity starts, and finish removes this screen so Back
            // cannot return to it.
            logoffUser();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns the activity itself, for inner tasks where "this" would mean the task.
     */
    public Context getContexto(){
        return this;
    }
    /**
     * Loads the full user in the background from the stored credentials and hands it to
     * renderUserData on the main thread; a null result leaves the header as it was.
     */
    public class UserInformationTask extends AsyncTask<Void, Void, User> {

        private final String mEmail;
        private final String mPassword;
        private final String mToken;
        private User u = new User();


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
            user.setUrl(sharedPref.getString("urlLogin", ""));

            // Runs on the background thread, so the service call may block without freezing the
            // screen.
            u = new PegeService(getApplicationContext(),getResources()).loginUser(user);

            return u;

        }

        @Override
        protected void onPostExecute(final User u) {

            if (u != null) {
                Log.d("Teste", "Dados antes: "+u.getEscola() );

                renderUserData(u);


            }
        }



    }
    /**
     * Same flow as UserInformationTask but asks the service for the profile picture. Only a
     * non-null, non-empty cover reaches renderUserDataImage, and any exception while drawing it is
     * swallowed.
     */
    public class UserProfileTask extends AsyncTask<Void, Void, User> {

        private final String mEmail;
        private final String mPassword;
        private final String mToken;
        private User u = new User();


        UserProfileTask(String email, String password, String token) {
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

            u = new PegeService(getApplicationContext(),getResources()).imageProfileUser(user);

            return u;

        }

        @Override
        protected void onPostExecute(final User u) {

            if (u != null) {
                Log.d("Teste", "Dados antes imagem: "+u.getCover() );
                try {
                    if (u.getCover() != null) {
                        if (!u.getCover().equals("")) {
                            renderUserDataImage(u);
                        }
                    }
                }catch (Exception e){

                }



            }
        }



    }

    /**
     * Logs into the exercise service with the given login, password and URL. A non-empty string
     * result is saved as tokenJWT and the Exercises screen opens; an empty one opens nothing.
     */
    public class UserExercicioTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;
        private final String urlLogin;


        UserExercicioTask(String email, String password, String url) {
            mEmail = email;
            mPassword = password;
            urlLogin = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            User user = new User();
            user.setLogin(mEmail);
            user.setPassword(mPassword);
            user.setUrl(urlLogin);
            Log.d("URL", user.getUrl());

            // getContexto gives the activity, since "this" here is the task.
            String r = new PegeService(getContexto(),getResources()).loginOnlineExericio(user);

            Log.d("Token", "Token recebido");
            if (r.length() < 1) {
                return false;
            }else{
                // commit blocks until the value is written, which is fine on this background
                // thread and means tokenJWT is stored before Exercises starts.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("tokenJWT", r);
                editor.commit();
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean val) {

            // doInBackground returns only true or false, so the unboxing here always has a value.
            if (val == true) {

                Intent it = new Intent(getApplicationContext(), Exercises.class);

                startActivity(it);

            }

        }



    }
}
