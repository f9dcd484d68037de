/*
 * A plain holder of one enrolment's name, code and matricula, written through its setters and read
 * back unchanged through its getters; nothing checks or converts the values.
 */
package br.net.telterio.diariosincronizado.paisonline.bean;

/**
 * One of the student's enrolments, as the grades screen offers it.
 */
public class School {
    private String name;
    private String code;
    private String matricula;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }
}
