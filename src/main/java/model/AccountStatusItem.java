/*
 * Holds one account status row as six strings addressed by a byte index. A parser can fill the
 * cells in page order with setField and read them back with getField.
 */
package model;

/**
 * One row of the account status (an Estados row): fields 0..5 in the order of the page's cells and
 * of the columns cuenta, concepto, descripcion, fecha, vencimiento and monto.
 */
public class AccountStatusItem {
    public String concept;
    public String amount;
    public String balance;
    public String due;
    public String status;
    public String note;

    /**
     * Indexes outside 0..5 are ignored, and the row is left unchanged.
     */
    public void setField(byte index, String value) {
        switch (index) {
            case 0:
                concept = value;
                break;
            case 1:
                amount = value;
                break;
            case 2:
                balance = value;
                break;
            case 3:
                due = value;
                break;
            case 4:
                status = value;
                break;
            case 5:
                note = value;
                break;
        }
    }

    /**
     * Every index other than 0..4 returns note, so 5 and any out-of-range value read the same
     * field.
     */
    public String getField(byte index) {
        switch (index) {
            case 0:
                return concept;
            case 1:
                return amount;
            case 2:
                return balance;
            case 3:
                return due;
            case 4:
                return status;
            default:
                return note;
        }
    }
}
