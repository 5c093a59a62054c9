/*
 * Runs commands as its parent does, with the given user name set as user.name.
 */
package org.apache.oozie.cli.runner;

import org.apache.oozie.cli.runner.logger.ConsoleLogger;

class BasicCommandRunner extends SimpleCommandRunner {

    BasicCommandRunner(final ConsoleLogger logger, final String userName) {
        super(logger, userName);
    }
}
