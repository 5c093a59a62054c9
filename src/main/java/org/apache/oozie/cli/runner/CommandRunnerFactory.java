/*
 * Builds a CommandRunner from settings given through the chained with-methods. build calls the
 * logger on the Kerberos path and the user-name supplier on the BASIC path, so withDebug must be
 * called before build, and withUserNameSupplier before building a BASIC runner. The Kerberos path
 * checks for a default realm, logs in through UserGroupInformation, and returns a Kerberos runner
 * only when the login user really authenticated with Kerberos.
 */
package org.apache.oozie.cli.runner;

import java.io.IOException;
import java.util.function.Supplier;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.security.authentication.util.KerberosUtil;
import org.apache.oozie.cli.runner.logger.ConsoleLogger;
import org.apache.oozie.cli.runner.logger.DebugConsoleLogger;
import org.apache.oozie.cli.runner.logger.NoOpConsoleLogger;
import org.apache.oozie.client.AuthOozieClient;

/**
 * Factory class to build {@link CommandRunner} for different authentication types.
 *
 */
public class CommandRunnerFactory {

    private ConsoleLogger logger;
    private String authOption;
    private Supplier<String> userNameSupplier;

    public CommandRunner build() throws Exception {

        // Fallback to a plain runner is allowed only when no auth option was given.
        boolean canFallbackFromKerberos = true;

        if (authOption != null) {
            canFallbackFromKerberos = false;
        } else {
            authOption = UserGroupInformation.AuthenticationMethod.KERBEROS.toString();
        }

        // valueOf is case-sensitive and throws IllegalArgumentException for a name with no
        // matching AuthType constant.
        switch (AuthOozieClient.AuthType.valueOf(authOption)) {
            case KERBEROS: {
                final UserGroupInformation ugi = getKerberosLoginUser();
                // getKerberosLoginUser returns null when no default realm is found or the login
                // user did not authenticate with Kerberos.
                if (ugi != null) {
                    return new KerberosCommandRunner(ugi, logger);
                }

                // With no auth option and no Kerberos login, the command runs under the current
                // user.name, left unchanged.
                if (canFallbackFromKerberos) {
                    return new SimpleCommandRunner(logger, null);
                }

                // An explicit KERBEROS option with no Kerberos login fails instead of falling
                // back.
                throw new Exception("No kerberos ticket found.");
            }
            case BASIC:
                // The supplier is read once here, and its value replaces user.name for each run.
                return new BasicCommandRunner(logger, userNameSupplier.get());

            // Any other auth type runs the command without changing the user identity.
            default:
                return new SimpleCommandRunner(logger, null);
        }
    }

    /**
     * Any Throwable, including errors from missing Kerberos configuration, is logged and treated
     * as Kerberos being disabled.
     */
    private boolean isKerberosEnabled() {
        try {
            return KerberosUtil.getDefaultRealmProtected() != null;
        } catch (final Throwable t) {
            logger.debug(t);
            return false;
        }
    }

    private UserGroupInformation getKerberosLoginUser() throws IOException {
        if (!isKerberosEnabled()) {
            return null;
        }

        final UserGroupInformation ugi = getLoginUser();
        // The real method is checked, so a proxy user counts only if its real user logged in with
        // Kerberos.
        if (ugi != null
                && ugi.getRealAuthenticationMethod() == UserGroupInformation.AuthenticationMethod.KERBEROS) {
            return ugi;
        } else {
            return null;
        }
    }

    private UserGroupInformation getLoginUser() throws IOException {
        final Configuration conf = new Configuration();
        conf.set("hadoop.security.authentication", "kerberos");
        // setConfiguration is static, so forcing Kerberos here applies to every later
        // UserGroupInformation call in the process.
        UserGroupInformation.setConfiguration(conf);
        return UserGroupInformation.getLoginUser();
    }

    public CommandRunnerFactory withDebug(final boolean debug) {
        // The logger must be set before build, because the Kerberos path logs through it.
        this.logger = debug ? new DebugConsoleLogger() : new NoOpConsoleLogger();
        return this;
    }

    public CommandRunnerFactory withAuthOption(final String authOption) {
        this.authOption = authOption;
        return this;
    }

    public CommandRunnerFactory withUserNameSupplier(final Supplier<String> userNameSupplier) {
        this.userNameSupplier = userNameSupplier;
        return this;
    }
}
