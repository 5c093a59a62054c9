/*
 * Runs a command directly, first replacing the JVM-wide user.name property when a user name was
 * given, then restoring it afterwards. run is final, and subclasses change only runAs to add an
 * identity context around the call.
 */
package org.apache.oozie.cli.runner;

import java.util.concurrent.Callable;

import org.apache.oozie.cli.runner.logger.ConsoleLogger;

class SimpleCommandRunner implements CommandRunner {

    protected final ConsoleLogger logger;
    private final String userName;

    SimpleCommandRunner(final ConsoleLogger logger, final String userName) {
        this.logger = logger;
        this.userName = userName;
    }

    @Override
    public final void run(final Callable<Void> callable) throws Exception {

        // Stays null when no user name was given, so the finally block leaves user.name untouched.
        String originalUser = null;
        if (userName != null) {
            // Override
            originalUser = System.getProperty("user.name");
            System.setProperty("user.name", userName);
        }

        try {
            logger.debug("Running command as " + System.getProperty("user.name"));
            runAs(callable);
        } finally {
            // Restore user name only if we did a replacement
            if (originalUser != null) {
                System.setProperty("user.name", originalUser);
            }
        }
    }

    /**
     * Calls the command in the current identity, and subclasses override this to wrap the call.
     */
    void runAs(final Callable<Void> callable) throws Exception {
        callable.call();
    }
}
