/*
 * Reads an optional --debug flag and up to three positional arguments, builds one CommandRunner
 * from them, and hands it a single command to run. Inside that command it prints user.name as the
 * runner leaves it for the call. If a URL was given, fetch opens an HTTPS connection whose TLS
 * context uses OozieX509TrustManager, then prints the status and the body.
 */
import com.huawei.oozie.ssl.OozieX509TrustManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.oozie.cli.runner.CommandRunner;
import org.apache.oozie.cli.runner.CommandRunnerFactory;

/**
 * Runs a command through a {@link CommandRunner}: it prints user.name and, when a URL is given,
 * fetches it over HTTPS with {@link OozieX509TrustManager}.
 *
 * Arguments: [--debug] [AUTH_OPTION|- [USER_NAME [HTTPS_URL]]]
 */
public class Example {

    public static void main(final String[] args) throws Exception {
        // --debug is recognised only in the first position; when present, every positional
        // argument moves one index right, so `--debug SIMPLE bob` gives authOption SIMPLE at index
        // 1.
        final boolean debug = args.length > 0 && "--debug".equals(args[0]);
        final int first = debug ? 1 : 0;
        final String authOption = argument(args, first);
        final String userName = argument(args, first + 1);
        final String url = argument(args, first + 2);

        final CommandRunner runner = new CommandRunnerFactory()
                .withDebug(debug)
                .withAuthOption("-".equals(authOption) ? null : authOption)
                .withUserNameSupplier(() -> userName)
                .build();
        runner.run(() -> {
            System.out.println("user.name=" + System.getProperty("user.name"));
            if (url != null) {
                fetch(url);
            }
            // The command has no value to return.
            return null;
        });
    }

    private static String argument(final String[] args, final int index) {
        // A position past the end gives null instead of throwing; with args {"-"}, index 1 returns
        // null.
        return index < args.length ? args[index] : null;
    }

    private static void fetch(final String url) throws Exception {
        final SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom keep the provider defaults; only trust
        // decisions are replaced.
        context.init(null, new TrustManager[] {new OozieX509TrustManager()}, null);
        final HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // The factory applies to this connection only and must be set before getResponseCode opens
        // it.
        connection.setSSLSocketFactory(context.getSocketFactory());
        System.out.println("status=" + connection.getResponseCode());
        // HttpURLConnection throws from getInputStream on error statuses, so the status line is
        // printed first.
        try (InputStream body = connection.getInputStream()) {
            System.out.println(new String(body.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
