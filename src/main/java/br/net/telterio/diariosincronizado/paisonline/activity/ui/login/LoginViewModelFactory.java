/*
 * Provides LoginViewModel, built with a repository from LoginRepository.getInstance over a new
 * LoginDataSource. Requests for any other class throw IllegalArgumentException.
 */
package br.net.telterio.diariosincronizado.paisonline.activity.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.net.telterio.diariosincronizado.paisonline.activity.data.LoginDataSource;
import br.net.telterio.diariosincronizado.paisonline.activity.data.LoginRepository;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The check is true for LoginViewModel and for its supertypes such as ViewModel.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            // The cast is unchecked, but it is sound because modelClass accepts a LoginViewModel.
            return (T) new LoginViewModel(LoginRepository.getInstance(new LoginDataSource()));
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
