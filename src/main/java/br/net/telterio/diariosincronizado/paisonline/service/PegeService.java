package br.net.telterio.diariosincronizado.paisonline.service;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import br.net.telterio.diariosincronizado.paisonline.app.Constants;
import br.net.telterio.diariosincronizado.paisonline.bean.Exercicio;
import br.net.telterio.diariosincronizado.paisonline.bean.Fact;
import br.net.telterio.diariosincronizado.paisonline.bean.User;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * The calls to the school portal (the city's address kept in the user's url, or Constants.URL_BASE)
 * and to the exercise server, over HTTPS with the SSLContext that trusts the certificates in
 * assets. The README's "Server API" section lists the paths. On failure a call gives what its
 * callers test for: an empty list, a User with id 0 (sign-in), null (school data, picture) or an
 * empty token.
 */
public class PegeService extends PageControllerService {

    private static final String TAG = PegeService.class.getName();

    private final Gson gson = new Gson();

    public PegeService(Context context, Resources currentResources) {
        super(context, currentResources);
        try {
            setSslContext(new TrustManagerSSL(context).generateTrustManger());
        } catch (Exception e) {
            Log.e(TAG, "Erro ao criar o SSLContext", e);
        }
    }

    public List<Fact> loadCities(User user) {
        return list(request("GET", Constants.URL_BASE + Constants.URL_ENDPOINT + "/cidades", null, null), Fact[].class);
    }

    /**
     * The login already has its spaces as '+' and the password is in Base64, as the login screen
     * keeps them.
     */
    public User loginUser(User user) {
        User logged = gson.fromJson(request("POST", portal(user, "login"), null,
                "login=" + user.getLogin() + "&password=" + encode(user.getPassword())), User.class);
        return logged != null ? logged : new User();
    }

    public User schoolUser(User user) {
        return gson.fromJson(request("GET", portal(user, "escola"), user.getToken(), null), User.class);
    }

    public User imageProfileUser(User user) {
        return gson.fromJson(request("GET", portal(user, "foto"), user.getToken(), null), User.class);
    }

    /**
     * @param query "" for the first enrolment, else "turma_id=…&matricula_id=…"
     */
    public List<Fact> notessUser(User user, String query) {
        String address = portal(user, "notas") + (query.isEmpty() ? "" : "?" + query);
        return list(request("GET", address, user.getToken(), null), Fact[].class);
    }

    public List<Fact> classesUser(User user, String month) {
        return list(request("GET", portal(user, "aulas?mes=" + month), user.getToken(), null), Fact[].class);
    }

    public List<Fact> occurrencesUser(User user) {
        return list(request("GET", portal(user, "ocorrencias"), user.getToken(), null), Fact[].class);
    }

    /**
     * Signs in to the exercise server and gives its token, or "" when refused.
     */
    public String loginOnlineExericio(User user) {
        JsonObject answer = gson.fromJson(request("POST", Constants.URL_BASE_EXERCICIO + "login", null,
                "login=" + encode(user.getLogin()) + "&password=" + encode(user.getPassword())), JsonObject.class);
        return answer != null && answer.has("token") ? answer.get("token").getAsString() : "";
    }

    public List<Exercicio> loginOnlineExericioAtividade(User user, String url, String path) {
        return list(request("GET", url + path, user.getTokenExercicio(), null), Exercicio[].class);
    }

    public List<Exercicio> loginOnlineExericioQuestions(User user, String url, String path) {
        return loginOnlineExericioAtividade(user, url, path);
    }

    public List<Exercicio> loginOnlineExericioRespostaQuestions(User user, String url, String path) {
        return loginOnlineExericioAtividade(user, url, path);
    }

    /**
     * Sends the answers, one digit per question; the server's score comes back, or an empty list.
     */
    public List<Exercicio> loginOnlineExericioSendQuestions(User user, String url, String path, String answers) {
        return list(request("POST", url + path, user.getTokenExercicio(), "respostas=" + encode(answers)), Exercicio[].class);
    }

    private String portal(User user, String path) {
        return user.getUrl().replaceAll("/+$", "") + Constants.URL_ENDPOINT + "/" + path;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private <T> List<T> list(String json, Class<T[]> type) {
        return json == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(gson.fromJson(json, type)));
    }

    /**
     * @return the body of the answer, or null when the request fails or the server refuses it
     */
    private String request(String method, String address, String token, String form) {
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(address).openConnection();
            connection.setSSLSocketFactory(getSslContext().getSocketFactory());
            connection.setRequestMethod(method);
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() >= 400) {
                printUrlConnectionError(TAG, connection.getErrorStream());
                return null;
            }
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            Log.e(TAG, "Erro na requisição " + method + " " + address, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
