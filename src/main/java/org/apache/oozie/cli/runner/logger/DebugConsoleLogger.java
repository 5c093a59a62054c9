package org.apache.oozie.cli.runner.logger;

/**
 * Used when debug is on, and prints every message and throwable to the console.
 */
public class DebugConsoleLogger implements ConsoleLogger {

    @Override
    public void debug(final Throwable ex) {
        ex.printStackTrace(System.out);
    }

    @Override
    public void debug(final String message) {
        System.out.println(message);
    }
}
