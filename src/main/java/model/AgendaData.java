/*
 * Plain holder with public fields for one agenda row, filled and read directly with no checks;
 * type is a byte and empty is a flag.
 */
package model;

/**
 * One registration agenda: a row of the Agenda table (tipo, titulo, ciclo, status, centro, carrera,
 * inicia_f, inicia_h, termina_f, termina_h, empty).
 */
public class AgendaData {
    public byte type;
    public String title;
    public String cycle;
    public String status;
    public String center;
    public String career;
    public String startDate;
    public String startTime;
    public String endDate;
    public String endTime;
    public boolean empty;
}
