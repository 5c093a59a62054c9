package com.huawei.oozie.ssl;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.oozie.conf.ClientConfiguration;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/**
 * No client config file, so the certificate check is on by default, but no keystore file is named.
 */
class TrustStoreUnsetTest {

    @Test
    void leavesTrustStoreUnsetAndRefusesChains() {
        ClientConfiguration.getInstance();

        assertNull(System.getProperty(ClientConfiguration.SSL_TRUST_STORE_FILE));
        assertNull(System.getProperty(ClientConfiguration.SSL_TRUST_STORE_PASSWORD));
        assertThrows(CertificateException.class,
                () -> new OozieX509TrustManager().checkServerTrusted(new X509Certificate[1], "RSA"));
    }
}
