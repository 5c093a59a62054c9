package com.huawei.oozie.ssl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/**
 * No client config file, so the certificate check is off.
 */
class CertificateCheckOffTest {

    @Test
    void trustsAnyChain() {
        assertDoesNotThrow(() -> new OozieX509TrustManager().checkServerTrusted(new X509Certificate[0], ""));
    }
}
