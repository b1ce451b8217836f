/*
 * A Runnable that, when run, deletes every Intentos row whose codigo equals the given tag, through
 * the database of the AttemptsTable it was built with.
 */
package app.database;

public final class IntentosDeleter implements Runnable {
    public final AttemptsTable table;
    public final String tag;

    public IntentosDeleter(AttemptsTable attemptsTable, String tag) {
        this.table = attemptsTable;
        this.tag = tag;
    }

    @Override
    public final void run() {
        AttemptsTable attemptsTable = this.table;
        String tag = this.tag;
        attemptsTable.getDatabase().delete("Intentos", "codigo =?", new String[]{tag});
    }
}
