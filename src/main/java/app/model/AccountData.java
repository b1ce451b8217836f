/*
 * Holds one account's stored fields plus its careers and enrolment rows.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in student account: its row in Usuarios, its careers and enrolment rows.
 */
public class AccountData {
    /**
     * Starts at -1 and the strings start empty until values are assigned.
     */
    public long id = -1;
    public String code = "";
    public String nip = "";
    public String pidm = "";
    public String name = "";
    public String photo = "";
    /**
     * Stored as Usuarios.tipo: 1 its stored credentials sign it in again in the background, -1
     * they need renewing.
     */
    public byte loginStatus;
    public List<Carrera> careers = new ArrayList<>();
    public List<IngresoRecord> ingresos = new ArrayList<>();

    /**
     * Only loginStatus is required; every other field keeps its default until set.
     */
    public AccountData(byte loginStatus) {
        this.loginStatus = loginStatus;
    }
}
