/*
 * With the config file turning the check off, OozieX509TrustManager accepts an empty chain and an
 * empty auth type, both refused when the check is on.
 */
package com.huawei.oozie.ssl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client config file turns the certificate check off.
 */
class CertificateCheckOffTest {

    @Test
    void trustsAnyChain(@TempDir final Path dir) throws Exception {
        OozieX509TrustManagerTest.configureCheck(dir, false);

        assertDoesNotThrow(() -> new OozieX509TrustManager().checkServerTrusted(new X509Certificate[0], ""));
    }
}
