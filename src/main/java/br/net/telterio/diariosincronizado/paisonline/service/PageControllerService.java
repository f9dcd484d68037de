package br.net.telterio.diariosincronizado.paisonline.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.SSLContext;

/**
 * Holds the context, resources, preferences and SSLContext used by the service classes. settings
 * and sslContext stay null until their setters are called.
 */
public class PageControllerService {


    // debugging
    private static final String TAG = PageControllerService.class.getName();


    private Context context;

    private Resources currentResources;

    private SharedPreferences settings;
    /**
     * Retorna o valor de sslContext
     *
     * @return sslContext
     */
    public SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Modifica o valor de sslContext
     *
     * @param sslContext novo valor para sslContext
     */
    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    private SSLContext sslContext;

    /**
     * Retorna o valor de settings
     *
     * @return settings
     */
    public SharedPreferences getSettings() {
        return settings;
    }

    /**
     * Modifica o valor de settings
     *
     * @param settings novo valor para settings
     */
    public void setSettings(SharedPreferences settings) {
        this.settings = settings;
    }


    /**
     * Retorna o valor de context
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Modifica o valor de context
     *
     * @param context Contexto para gerar recursos
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Retorna o valor de currentResources
     *
     * @return currentResources
     */
    public Resources getCurrentResources() {
        return currentResources;
    }

    /**
     * Modifica o valor de currentResources
     *
     * @param currentResources Recuros retornados de um contexto
     */
    public void setCurrentResources(Resources currentResources) {
        this.currentResources = currentResources;
    }

    /**
     * Construtor de classe
     *
     * @param context Contexto utilizado para gerar os recursos usados no serviço
     * @param currentResources Recursos provenientes de um contexto
     */
    public PageControllerService(Context context, Resources currentResources){
        try{
            //Policy para permitir conexões sem problema
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // If setting the policy throws, the exception is only logged, and context and
            // currentResources are left unset.
            setContext(context);
            setCurrentResources(currentResources);

        }catch (Exception e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Método para pegar mensagens retornadas de uma requisição HTTP e exibir de forma amigável
     *
     * @param TAG TAG para a classe
     * @param ErrorStream InputStream com o retorno da requisição
     */

    public void printUrlConnectionError(String TAG, InputStream ErrorStream) {
        // Reads the stream with the default charset. readLine drops line terminators and nothing
        // is added between lines, so "a\nb" is logged as "ab". If an IOException occurs, the lines
        // read so far are still logged. A null stream throws from the InputStreamReader
        // constructor.
        BufferedReader rd = new BufferedReader(new InputStreamReader(ErrorStream));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.d(TAG, "Error reading ErrorStream");
        }
        String s = sb.toString();
        Log.d(TAG, s);
    }
}
