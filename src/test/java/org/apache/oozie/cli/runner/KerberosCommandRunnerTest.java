/*
 * Starts an in-process MiniKdc, creates principal alice with a keytab, switches Hadoop security to
 * Kerberos and logs in from that keytab. It then checks that a runner built with no auth option
 * runs the command as that login user. UserGroupInformation reports the full principal, while
 * user.name holds only the short name.
 */
package org.apache.oozie.cli.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.minikdc.MiniKdc;
import org.apache.hadoop.security.UserGroupInformation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a command as a Kerberos user logged in against a MiniKdc started here.
 */
class KerberosCommandRunnerTest {

    private static MiniKdc kdc;
    private static String principal;

    @BeforeAll
    static void startKdc(@TempDir final Path dir) throws Exception {
        // The directory holds the KDC's working files and the keytab.
        kdc = new MiniKdc(MiniKdc.createConf(), dir.toFile());
        kdc.start();
        final File keytab = dir.resolve("alice.keytab").toFile();
        kdc.createPrincipal(keytab, "alice");
        // The realm comes from the running KDC, so the principal matches the one just created.
        principal = "alice@" + kdc.getRealm();

        final Configuration conf = new Configuration();
        conf.set("hadoop.security.authentication", "kerberos");
        // Must precede login, or UserGroupInformation would use simple authentication.
        UserGroupInformation.setConfiguration(conf);
        // Sets the JVM-wide login user, which the runner picks up without any auth option.
        UserGroupInformation.loginUserFromKeytab(principal, keytab.getPath());
    }

    @AfterAll
    static void stopKdc() {
        kdc.stop();
    }

    @Test
    void runsCommandAsKerberosLoginUser() throws Exception {
        final AtomicReference<String> currentUser = new AtomicReference<>();
        final AtomicReference<String> userName = new AtomicReference<>();

        // Built without an auth option; the Kerberos login alone decides the user.
        new CommandRunnerFactory().withDebug(false).build().run(() -> {
            currentUser.set(UserGroupInformation.getCurrentUser().getUserName());
            userName.set(System.getProperty("user.name"));
            return null;
        });

        assertEquals(principal, currentUser.get());
        // user.name gets the short name, without the realm.
        assertEquals("alice", userName.get());
    }
}
