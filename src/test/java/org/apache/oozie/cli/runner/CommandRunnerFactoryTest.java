/*
 * Builds runners with CommandRunnerFactory and reads user.name inside each command to see who it
 * ran as. No option and SIMPLE keep the current user. BASIC takes the supplier's name, and
 * restores the old value afterwards, even when the command throws. KERBEROS fails in build without
 * a ticket, and unknown options are rejected. System.out is captured to show that only a debug
 * runner prints the running user.
 */
package org.apache.oozie.cli.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * Builds runners for each authentication option, where no Kerberos realm is set.
 */
class CommandRunnerFactoryTest {

    /**
     * Read at class load, before any runner changes user.name, as the baseline.
     */
    private static final String CURRENT_USER = System.getProperty("user.name");

    private static String userNameInside(final CommandRunner runner) throws Exception {
        // A holder the lambda can write into, since captured locals must be effectively final.
        final AtomicReference<String> userName = new AtomicReference<>();
        runner.run(() -> {
            userName.set(System.getProperty("user.name"));
            return null;
        });
        return userName.get();
    }

    @Test
    void runsCommandAsUserOfEachAuthOption() throws Exception {
        assertEquals(CURRENT_USER, userNameInside(new CommandRunnerFactory().withDebug(false).build()));
        assertEquals(CURRENT_USER,
                userNameInside(new CommandRunnerFactory().withDebug(false).withAuthOption("SIMPLE").build()));
        assertEquals("alice", userNameInside(new CommandRunnerFactory().withDebug(false).withAuthOption("BASIC")
                .withUserNameSupplier(() -> "alice").build()));
        // Checked after all three runs: none leaves user.name changed.
        assertEquals(CURRENT_USER, System.getProperty("user.name"));
    }

    @Test
    void restoresUserNameWhenCommandThrows() throws Exception {
        final CommandRunner runner = new CommandRunnerFactory().withDebug(false).withAuthOption("BASIC")
                .withUserNameSupplier(() -> "alice").build();

        assertThrows(IllegalStateException.class, () -> runner.run(() -> {
            throw new IllegalStateException();
        }));
        // The runner rethrows the command's exception unchanged and still restores user.name.
        assertEquals(CURRENT_USER, System.getProperty("user.name"));
    }

    @Test
    void refusesKerberosWithoutTicketAndUnknownOption() {
        // The failure comes from build, before any command runs.
        final Exception noTicket = assertThrows(Exception.class,
                () -> new CommandRunnerFactory().withDebug(false).withAuthOption("KERBEROS").build());
        assertEquals("No kerberos ticket found.", noTicket.getMessage());
        // An option outside KERBEROS, SIMPLE and BASIC fails in build.
        assertThrows(IllegalArgumentException.class,
                () -> new CommandRunnerFactory().withDebug(false).withAuthOption("TOKEN").build());
    }

    @Test
    void printsRunningUserOnlyWithDebug() throws Exception {
        final PrintStream console = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            userNameInside(new CommandRunnerFactory().withDebug(false).build());
            // The non-debug run printed nothing.
            assertEquals("", out.toString(StandardCharsets.UTF_8));
            userNameInside(new CommandRunnerFactory().withDebug(true).build());
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests writing into the
            // buffer.
            System.setOut(console);
        }
        // The buffer holds exactly one line, written by the debug run; println ends it with
        // System.lineSeparator.
        assertEquals("Running command as " + CURRENT_USER + System.lineSeparator(),
                out.toString(StandardCharsets.UTF_8));
    }
}
