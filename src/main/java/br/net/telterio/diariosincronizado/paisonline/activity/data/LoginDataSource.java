/*
 * Builds a portal User from the typed credentials, signs in through PegeService and turns the
 * outcome into a Result. The login is upper-cased with its spaces swapped for '+'. The password is
 * sent as single-line Base64, and the request goes to Constants.URL_BASE. A returned id below 1
 * counts as a refused sign-in. Any exception along the way, including the reflective lookup of the
 * application Context, becomes an Error wrapping an IOException.
 */
package br.net.telterio.diariosincronizado.paisonline.activity.data;

import android.content.Context;
import android.util.Base64;

import br.net.telterio.diariosincronizado.paisonline.activity.data.model.LoggedInUser;
import br.net.telterio.diariosincronizado.paisonline.app.Constants;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.io.IOException;

/**
 * Signs in at the portal of Constants.URL_BASE with PegeService.loginUser, the login and password
 * put as the login screen puts them.
 */
public class LoginDataSource {

    public Result<LoggedInUser> login(String username, String password) {
        try {
            // PegeService reads the certificates from the application's assets.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            User user = new User();
            // Example: "ab cd" becomes "AB+CD"; loginUser puts this value into the form body
            // without encoding it again, so the '+' reaches the portal as a form-encoded space.
            user.setLogin(username.toUpperCase().replaceAll(" ", "+"));
            user.setPassword(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
            user.setUrl(Constants.URL_BASE);
            User logged = new PegeService(context, context.getResources()).loginUser(user);
            // When the request fails or the answer body is empty, loginUser returns a bare User
            // whose id stays 0, so this test is what separates a refusal from a sign-in.
            if (logged.getId() < 1) {
                return new Result.Error<>(new IOException("Login incorreto"));
            }
            return new Result.Success<>(new LoggedInUser(logged.getName()));
        } catch (Exception e) {
            return new Result.Error<>(new IOException("Error logging in", e));
        }
    }
}
