/*
 * Runs each command inside the Kerberos login user's doAs context, and the inherited run first
 * sets user.name to that user's short name.
 */
package org.apache.oozie.cli.runner;

import java.security.PrivilegedExceptionAction;
import java.util.concurrent.Callable;

import org.apache.hadoop.security.UserGroupInformation;
import org.apache.oozie.cli.runner.logger.ConsoleLogger;

class KerberosCommandRunner extends BasicCommandRunner {

    private final UserGroupInformation ugi;

    KerberosCommandRunner(
            final UserGroupInformation ugi,
            final ConsoleLogger logger) {
        super(logger, ugi.getShortUserName());
        this.ugi = ugi;
    }

    @Override
    void runAs(final Callable<Void> callable) throws Exception {
        // Wraps the Callable as a PrivilegedExceptionAction so that checked exceptions from the
        // command can pass through doAs.
        ugi.doAs((PrivilegedExceptionAction<Object>) () -> {
            callable.call();
            return null;
        });
    }

}
