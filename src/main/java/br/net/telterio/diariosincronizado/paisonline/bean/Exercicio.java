package br.net.telterio.diariosincronizado.paisonline.bean;

import java.util.List;

/**
 * An online exercise. The answers call reuses it: titulo holds the answers sent, one digit per
 * question, with their score in certos and erros.
 */
public class Exercicio {
    private int id;
    private String titulo;
    private String descricao;
    private String data_inicio;
    private String data_fim;
    private List<Questao> questoes;
    private int certos;
    private int erros;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getData_inicio() {
        return data_inicio;
    }

    public String getData_fim() {
        return data_fim;
    }

    public List<Questao> getQuestoes() {
        return questoes;
    }

    public int getCertos() {
        return certos;
    }

    public int getErros() {
        return erros;
    }
}
