/*
 * Discards every debug message and throwable, for use when debugging is off.
 */
package org.apache.oozie.cli.runner.logger;

public class NoOpConsoleLogger implements ConsoleLogger {

    @Override
    public void debug(Throwable ex) {
        // NO-OP
    }

    @Override
    public void debug(String message) {
        // NO-OP
    }
}
