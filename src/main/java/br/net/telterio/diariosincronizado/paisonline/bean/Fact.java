package br.net.telterio.diariosincronizado.paisonline.bean;

import com.google.gson.JsonArray;

/**
 * One item the portal lists: a city, a grade, a class, an occurrence or a profile fact. The first
 * grade also carries the student's enrolments in dadosEscolas.
 */
public class Fact {
    private int id;
    private String label;
    private String content;
    private String key;
    private String group;
    private String dtFact;
    private JsonArray dadosEscolas;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public String getGroup() {
        return group;
    }

    public String getDtFact() {
        return dtFact;
    }

    public JsonArray getDadosEscolas() {
        return dadosEscolas;
    }
}
