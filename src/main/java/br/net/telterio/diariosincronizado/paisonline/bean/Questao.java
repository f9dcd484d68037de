package br.net.telterio.diariosincronizado.paisonline.bean;

import java.util.List;

/**
 * A question of an exercise: its text, its options and the URLs of its images.
 */
public class Questao {
    private String titulo;
    private List<String> opcoes;
    private List<String> imagens;

    public String getTitulo() {
        return titulo;
    }

    public List<String> getOpcoes() {
        return opcoes;
    }

    public List<String> getImagens() {
        return imagens;
    }
}
