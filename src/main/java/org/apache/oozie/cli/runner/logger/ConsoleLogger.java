/*
 * Receives debug-only messages and throwables, which implementations may discard.
 */
package org.apache.oozie.cli.runner.logger;

/**
 * Debug only
 */
public interface ConsoleLogger {

    void debug(Throwable ex);

    void debug(String message);
}
