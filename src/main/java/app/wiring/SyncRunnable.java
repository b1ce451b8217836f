/*
 * When run, it gives the manager's dispatcher a kind-0 StateUpdater built around the manager.
 */
package app.wiring;

public final class SyncRunnable implements Runnable {
    public final SyncManager syncManager;

    public SyncRunnable(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public final void run() {
        SyncManager manager = this.syncManager;
        manager.dispatcher.execute(new StateUpdater(manager, 0));
    }
}
