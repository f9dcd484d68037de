/*
 * Builds a TLSv1.2 SSLContext whose trust comes only from three certificates bundled in the app's
 * assets. generateTrustManger parses each file as X.509 and stores the results in an in-memory key
 * store under the aliases ca, ca2 and ca3. It turns that store into trust managers and initialises
 * the context with them. The Context passed to the constructor supplies the assets.
 */
package br.net.telterio.diariosincronizado.paisonline.service;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TrustManagerSSL {

    Context context;

    public Context getContexto() {
        return context;
    }

    public TrustManagerSSL(Context context){
        this.context = context;
    }

    public SSLContext generateTrustManger() throws Exception {
        // Created up front so there is something to return: if any later step throws, the
        // exception is logged and this context is returned without init having been called.
        SSLContext tlsContext = SSLContext.getInstance("TLSv1.2");
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Log.d("TrustLocal", "Local1: " + getContexto().getAssets().open("pege.crt"));
            InputStream caInputCurso = new BufferedInputStream(getContexto().getAssets().open("pege.crt"));
            Certificate caCursos;
            try {
                caCursos = cf.generateCertificate(caInputCurso);
                System.out.println("ca=" + ((X509Certificate) caCursos).getSubjectDN());
            } finally {
                caInputCurso.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initialises an empty store; setCertificateEntry throws on a key
            // store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", caCursos);

            Log.d("TrustLocal", "Local2: " + getContexto().getAssets().open("exercicios.crt").toString());
            InputStream caInputEx = new BufferedInputStream(getContexto().getAssets().open("exercicios.crt"));
            Certificate caExe;
            try {
                caExe = cf.generateCertificate(caInputEx);
                System.out.println("ca=" + ((X509Certificate) caExe).getSubjectDN());
            } finally {
                caInputEx.close();
            }

            // Each certificate needs its own alias; reusing one would overwrite the earlier entry.
            keyStore.setCertificateEntry("ca2", caExe);

            Log.d("TrustLocal", "Local3: " + getContexto().getAssets().open("manager.crt").toString());
            InputStream caInputMa = new BufferedInputStream(getContexto().getAssets().open("manager.crt"));
            Certificate camana;
            try {
                camana = cf.generateCertificate(caInputMa);
                System.out.println("ca=" + ((X509Certificate) camana).getSubjectDN());
            } finally {
                caInputMa.close();
            }

            keyStore.setCertificateEntry("ca3", camana);


            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The resulting trust managers accept only chains leading to the three stored
            // certificates; the system's default CAs are not included.
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            tlsContext = SSLContext.getInstance("TLSv1.2");
            tlsContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        }catch (Exception e){
            Log.d("ErroTruste", "Deu erro no trust");
            e.printStackTrace();
        }
        return tlsContext;
    }

}
