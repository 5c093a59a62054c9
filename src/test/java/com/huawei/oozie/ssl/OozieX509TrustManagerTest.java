/*
 * Builds a small PKI with the JDK keytool in a shared temp dir: two self-signed CAs, one server
 * key whose request both CAs sign, and a trust store holding only the trusted CA. System
 * properties then name a config file with the check on and that trust store. The tests check that
 * ClientConfiguration copies these into the trust store properties, and that OozieX509TrustManager
 * accepts only a chain issued by the stored CA with a non-empty auth type. configureCheck is
 * shared with CertificateCheckOffTest.
 */
package com.huawei.oozie.ssl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.oozie.conf.ClientConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks server chains against a trust store named by the client configuration, with certificates made by
 * keytool when the test runs.
 */
class OozieX509TrustManagerTest {

    /**
     * Used as the store password for every keytool call and as the keystore pass in the config
     * file, so the configured password opens trust.p12.
     */
    static final String PASS = "changeit";

    @TempDir
    static Path dir;

    private static X509Certificate trustedCa;
    private static X509Certificate otherCa;
    private static X509Certificate serverOfTrustedCa;
    private static X509Certificate serverOfOtherCa;

    /**
     * Writes a client config file that turns the certificate check on or off, and names it for ClientConfiguration.
     */
    static void configureCheck(final Path dir, final boolean enable) throws IOException {
        // Files.writeString replaces any existing client.xml, so each call fully sets the flag.
        final Path conf = Files.writeString(dir.resolve("client.xml"), "<configuration>"
                + "<property><name>oozie.client.https.certificate.check.enable</name>"
                + "<value>" + enable + "</value></property>"
                + "<property><name>oozie.https.keystore.pass</name><value>" + PASS + "</value></property>"
                + "</configuration>");
        System.setProperty("jvm.oozie.client.config-file.path", conf.toString());
    }

    @BeforeAll
    static void makeCertificatesAndConfigure() throws Exception {
        // bc:c marks the key as a CA, so certificates it signs can chain to it; keytool creates
        // each PKCS12 store file on first use.
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "EC", "-dname", "CN=TrustedCA", "-ext", "bc:c",
                "-keystore", "ca.p12");
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "EC", "-dname", "CN=OtherCA", "-ext", "bc:c",
                "-keystore", "other.p12");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost",
                "-keystore", "server.p12");
        // One request signed by both CAs gives two certificates with the same subject and key but
        // different issuers, so a test can pair a server certificate with the wrong CA.
        keytool("-certreq", "-alias", "server", "-keystore", "server.p12", "-file", "server.csr");
        keytool("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", "server.csr", "-outfile", "s1.pem");
        keytool("-gencert", "-alias", "ca", "-keystore", "other.p12", "-infile", "server.csr", "-outfile", "s2.pem");
        keytool("-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.pem");
        keytool("-exportcert", "-alias", "ca", "-keystore", "other.p12", "-file", "other.pem");
        // Only the trusted CA enters trust.p12; -noprompt skips the confirmation keytool asks for
        // on import.
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "ca.pem", "-keystore", "trust.p12");
        trustedCa = certificate("ca.pem");
        otherCa = certificate("other.pem");
        serverOfTrustedCa = certificate("s1.pem");
        serverOfOtherCa = certificate("s2.pem");

        configureCheck(dir, true);
        // configFileSetsTrustStoreProperties expects ClientConfiguration to report exactly this
        // path as the trust store file.
        System.setProperty("jvm.oozie.https.keystore.file", dir.resolve("trust.p12").toString());
    }

    private static void keytool(final String... args) throws Exception {
        // keytool from the running JDK's java.home, so stores match the runtime reading them.
        final List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        // Appended to every command, since -certreq, -gencert and -exportcert open existing stores
        // too.
        command.addAll(List.of("-storepass", PASS));
        // Stderr is merged and all output discarded, so the child cannot block on a full pipe;
        // only the exit code is checked, with the command line as the failure message.
        final Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, process.waitFor(), String.join(" ", command));
    }

    private static X509Certificate certificate(final String file) throws Exception {
        try (InputStream in = Files.newInputStream(dir.resolve(file))) {
            // generateCertificate reads DER, which keytool writes by default, as well as PEM.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    void configFileSetsTrustStoreProperties() {
        // Loading the configuration sets the two trust store system properties as a side effect.
        ClientConfiguration.getInstance();

        assertEquals(dir.resolve("trust.p12").toString(), System.getProperty(ClientConfiguration.SSL_TRUST_STORE_FILE));
        assertEquals(PASS, System.getProperty(ClientConfiguration.SSL_TRUST_STORE_PASSWORD));
    }

    @Test
    void trustsChainOfStoredCa() {
        // Chains go leaf first, then issuer, as a TLS server sends them.
        assertDoesNotThrow(() -> new OozieX509TrustManager().checkServerTrusted(
                new X509Certificate[] {serverOfTrustedCa, trustedCa}, "ECDHE_ECDSA"));
    }

    @Test
    void refusesUntrustedOrEmptyChains() {
        final OozieX509TrustManager manager = new OozieX509TrustManager();

        assertThrows(CertificateException.class, () -> manager.checkServerTrusted(
                new X509Certificate[] {serverOfOtherCa, otherCa}, "ECDHE_ECDSA"));
        // The stored CA ends the chain but did not sign the server's certificate.
        assertThrows(CertificateException.class, () -> manager.checkServerTrusted(
                new X509Certificate[] {serverOfOtherCa, trustedCa}, "ECDHE_ECDSA"));
        // An empty chain is refused while the check is on.
        assertThrows(CertificateException.class, () -> manager.checkServerTrusted(
                new X509Certificate[0], "ECDHE_ECDSA"));
        // A blank auth type is refused even for a chain that otherwise passes.
        assertThrows(CertificateException.class, () -> manager.checkServerTrusted(
                new X509Certificate[] {serverOfTrustedCa, trustedCa}, ""));
    }
}
