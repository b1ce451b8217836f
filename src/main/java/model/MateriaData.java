/*
 * Plain holder with public fields for one registered subject, set and read directly.
 */
package model;

/**
 * One registered subject of the registration report, as MateriaAdapter shows it.
 */
public class MateriaData {
    public String title;
    public String subtitle;
    public String nrc;
    public String clave;
    public String seccion;
    public String creditos;
    public boolean active;
}
