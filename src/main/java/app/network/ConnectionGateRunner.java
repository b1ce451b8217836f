/*
 * Sets the shared opened flag from the current cookie state.
 */
package app.network;

/**
 * Opens the gate after a sign-in, so the requests waiting on it go out.
 */
public class ConnectionGateRunner implements Runnable {
    public final ConnectionGate gate;

    public ConnectionGateRunner(ConnectionGate gate) {
        this.gate = gate;
    }

    @Override
    public void run() {
        // Setting the flag from isOpen rather than to true keeps it false when the sign-in left no
        // session cookie.
        ConnectionGate.opened = gate.isOpen();
    }
}
