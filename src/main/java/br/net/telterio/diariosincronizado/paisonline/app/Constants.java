/*
 * Holds shared string constants as implicitly static final interface fields: two base addresses,
 * an API path segment and three further name strings.
 */
package br.net.telterio.diariosincronizado.paisonline.app;

public interface Constants {
    public static final String URL_BASE = "https://app.school-portal.example";
    public static final String URL_BASE_EXERCICIO = "https://quiz.school-portal.example/api/";
    public static final String URL_ENDPOINT = "/api";
    public static final String TABELA_USER_DATA = "user_code_data";
    public static final String TABELA_SYNC_STATUS = "ind_sync_status";

    public static final String ID_APP = "id_app";
}
