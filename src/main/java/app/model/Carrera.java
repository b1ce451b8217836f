/*
 * Plain holder for one stored career row.
 */
package app.model;

/**
 * One career of a student, as stored in Carreras.
 */
public class Carrera {
    public long id;
    public long userId;
    public String code;
    public String admision;
    public byte sistema;
    public String name;
    public String nivel;
    public String situacion;
    public String ultimoCiclo;
    public String centro;
    public String sede;
}
