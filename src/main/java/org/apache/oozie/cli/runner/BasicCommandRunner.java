package org.apache.oozie.cli.runner;

/**
 * Runs the command with user.name set to the given user name.
 */
class BasicCommandRunner extends SimpleCommandRunner {

    BasicCommandRunner(final org.apache.oozie.cli.runner.logger.ConsoleLogger logger, final String userName) {
        super(logger, userName);
    }
}
