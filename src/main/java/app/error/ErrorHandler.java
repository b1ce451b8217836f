/*
 * Ties an executor to one command so that any reported error runs that command.
 */
package app.error;

import app.command.Command;

import app.executor.Executor2;

public final class ErrorHandler {

    public final Executor2 executor;
    public final Command command;

    public ErrorHandler(Executor2 executor, Command command) {
        this.executor = executor;
        this.command = command;
    }

    /**
     * The exception is ignored.
     */
    public final void handleError(Exception exception) {
        executor.execute(command);
    }
}
