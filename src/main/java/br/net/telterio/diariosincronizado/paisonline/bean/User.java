/*
 * One mutable bean serves both directions. Before a call, the app sets login, password, url and
 * the two tokens. Gson fills the remaining fields from the portal's answers and leaves any absent
 * field at its default, 0 or null. PegeService reads url to build portal addresses, token for the
 * portal's Bearer header and tokenExercicio for the exercise server's header.
 */
package br.net.telterio.diariosincronizado.paisonline.bean;

import java.util.List;

/**
 * The signed-in student: the credentials the app keeps and the portal's answers, filled by Gson
 * from the JSON fields of the same names.
 */
public class User {
    /**
     * Stays 0 unless the answer carries an id; LoginDataSource treats any value below 1 as a
     * failed sign-in.
     */
    private int id;
    private String login;
    /**
     * LoginDataSource stores this Base64-encoded; PegeService URL-encodes it once more when it
     * builds a form body.
     */
    private String password;
    /**
     * Base address of the portal; PegeService strips trailing slashes before appending its
     * endpoint paths.
     */
    private String url;
    private String token;
    private String tokenExercicio;
    private String cover;
    private String name;
    private String nameFather;
    private String nameMother;
    private String department;
    private String pis;
    private String escola;
    private String cidade;
    private String estado;
    private String turno;
    private String nivelensino;
    private String turma;
    private String ano;
    private String matricula;
    private String situacaoMatricula;
    private String datamatricula;
    private String prefeitura;
    private String secretaria;
    /**
     * Filled only when an answer carries this list; getLista returns it as it is, possibly null.
     */
    private List<Fact> lista;

    public int getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExercicio() {
        return tokenExercicio;
    }

    public void setTokenExercicio(String tokenExercicio) {
        this.tokenExercicio = tokenExercicio;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getNameFather() {
        return nameFather;
    }

    public String getNameMother() {
        return nameMother;
    }

    /**
     * The portal sends the birth date in this field.
     */
    public String getDepartment() {
        return department;
    }

    public String getPis() {
        return pis;
    }

    public String getEscola() {
        return escola;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEstado() {
        return estado;
    }

    public String getTurno() {
        return turno;
    }

    public String getNivelensino() {
        return nivelensino;
    }

    public String getTurma() {
        return turma;
    }

    public String getAno() {
        return ano;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getSituacaoMatricula() {
        return situacaoMatricula;
    }

    public String getDatamatricula() {
        return datamatricula;
    }

    public String getPrefeitura() {
        return prefeitura;
    }

    public String getSecretaria() {
        return secretaria;
    }

    public List<Fact> getLista() {
        return lista;
    }
}
