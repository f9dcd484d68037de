/*
 * Keeps one shared LoginRepository and forwards each sign-in to the LoginDataSource it was first
 * built with.
 */
package br.net.telterio.diariosincronizado.paisonline.activity.data;

import br.net.telterio.diariosincronizado.paisonline.activity.data.model.LoggedInUser;

/**
 * The one way LoginViewModel signs in; it hands the credentials to its LoginDataSource.
 */
public class LoginRepository {

    private static volatile LoginRepository instance;

    private final LoginDataSource dataSource;

    private LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Only the first call's dataSource is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) {
            instance = new LoginRepository(dataSource);
        }
        return instance;
    }

    public Result<LoggedInUser> login(String username, String password) {
        return dataSource.login(username, password);
    }
}
