/*
 * Validates the server's certificate chain during TLS handshakes, using the trust store whose path
 * and password sit in the javax.net.ssl system properties. checkServerTrusted first asks
 * ClientConfiguration whether checking is enabled and rejects an empty chain or auth type. It then
 * requires the chain's last certificate to be in the loaded trust store and runs the platform's
 * default X509 trust managers, built from that store, over the whole chain. Last, the validity
 * dates of that same last certificate are compared with the current time.
 */
package com.huawei.oozie.ssl;

import com.huawei.oozie.conf.ClientConfiguration;

import io.netty.util.internal.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OozieX509TrustManager implements X509TrustManager {

    private static final Logger LOG = LoggerFactory.getLogger(OozieX509TrustManager.class);

    @Override
    public void checkClientTrusted(final X509Certificate[] x509Certificates, final String authType)
            throws CertificateException {
        // do nothing
    }

    @Override
    @SneakyThrows
    public void checkServerTrusted(final X509Certificate[] certificates, final String authType)
            throws CertificateException {
        // Reading the flag through getInstance also runs ClientConfiguration's one-time setup,
        // which sets the trust store system properties read below.
        if (!ClientConfiguration.getInstance().enableCheckCertificate()) {
            LOG.info("Trust all https certificate");
            return;
        }
        LOG.info("Start to check https certificate");

        // Both guards run before any file access, so a malformed call fails with a bare
        // CertificateException and the trust store is never opened.
        if (certificates == null || certificates.length == 0) {
            LOG.error("Null or zero-length certificate chain.");
            throw new CertificateException();
        }

        if (StringUtil.isNullOrEmpty(authType)) {
            LOG.error("Null or zero-length authType.");
            throw new CertificateException();
        }

        // check certificate
        checkCertificateCacertsCa(certificates, authType);

        // check validity
        checkCertificateValidity(certificates[certificates.length - 1]);
    }

    private void checkCertificateCacertsCa(final X509Certificate[] certificates, final String authType)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException {

        // These are the javax.net.ssl properties, set by ClientConfiguration or by JVM arguments;
        // if either one is empty, the chain is rejected without reading a file.
        final String trustStorePassword = System.getProperty(ClientConfiguration.SSL_TRUST_STORE_PASSWORD);
        final String trustStorePath = System.getProperty(ClientConfiguration.SSL_TRUST_STORE_FILE);

        if (StringUtil.isNullOrEmpty(trustStorePath) || StringUtil.isNullOrEmpty(trustStorePassword)) {
            LOG.error("The passwords or trust store is empty.");
            throw new CertificateException();
        }

        doCheckCacertsCa(certificates, authType, trustStorePassword, trustStorePath);

    }

    private void doCheckCacertsCa(final X509Certificate[] certificates, final String authType,
                                  final String trustStorePassword, final String trustStorePath)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // The trust store file is reopened and parsed on each call, and try-with-resources closes
        // the stream on every path, including the rethrows below.
        try (FileInputStream inputStream = new FileInputStream(trustStorePath)) {
            // to define the type of keystore. KeyStore.getDefaultType() is
            // default type.
            final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(inputStream, trustStorePassword.toCharArray());
            if (trustStore.getCertificateAlias(certificates[certificates.length - 1]) == null) {
                // The last certificate of the chain must be present in the trust store.
                LOG.error("The ca.crt is not in trustStore.");
                throw new CertificateException();
            }
            // Verify the whole chain against the trust store, not only the presence of its last element.
            final TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trustStore);
            // Every X509TrustManager from the factory must accept the chain; the first one to
            // throw ends the loop, and the catch below handles its CertificateException.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(certificates, authType);
                }
            }
        } catch (KeyStoreException e) {
            LOG.error("Get trustStore or get cert alias name failed.", e);
            throw new KeyStoreException();
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Load trustStore failed.", e);
            throw new NoSuchAlgorithmException();
        } catch (CertificateException e) {
            LOG.error("Load trustStore failed.", e);
            throw new CertificateException();
        } catch (IOException e) {
            LOG.error("Get trustStore failed or file not found.", e);
            throw new IOException();
        }
    }

    /**
     * An expired or not-yet-valid certificate produces an error log entry and the method then
     * returns normally, so the outcome of checkServerTrusted depends only on the earlier steps.
     */
    private void checkCertificateValidity(final X509Certificate x509Certificate) {
        final Date timeNow = new Date();

        try {
            x509Certificate.checkValidity(timeNow);
        } catch (CertificateExpiredException e) {
            LOG.error("Certificate Expired", e);
        } catch (CertificateNotYetValidException e) {
            LOG.error("Certificate is not yet valid.", e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
