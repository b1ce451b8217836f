/*
 * Plain holder for one stored enrolment row.
 */
package app.model;

/**
 * One enrolment row of a student, as stored in Ingreso.
 */
public class IngresoRecord {
    public String ciclo;
    public String procedencia;
    public String tipo;
    public String pep;
    public String paa;
    public String pa;
    public String av;
    public String carrera;
}
