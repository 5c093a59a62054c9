package org.apache.oozie.cli.runner;

import java.util.concurrent.Callable;

/**
 * Runs a command, possibly on behalf of another user.
 */
public interface CommandRunner {

    /**
     * Runs the callable under the identity this runner was built for.
     */
    void run(Callable<Void> callable) throws Exception;
}
