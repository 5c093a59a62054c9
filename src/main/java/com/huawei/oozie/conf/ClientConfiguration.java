/*
 * Loads client settings into one static Hadoop Configuration, optionally from a file whose path
 * comes from a JVM system property. When certificate checking is on, it also copies the trust
 * store file and password into the standard javax.net.ssl system properties. The holder class
 * builds the single instance lazily on the first getInstance call, so that setup finishes before
 * any getter returns. The trust manager reads those system properties, so an early return in init
 * leaves them unset.
 */
package com.huawei.oozie.conf;

import io.netty.util.internal.StringUtil;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(ClientConfiguration.class);

    private static final String CLIENT_CONF_FILE_KEY = "jvm.oozie.client.config-file.path";
    private static final String CLIENT_OOZIE_HTTPS_KEYSTORE_FILE = "jvm.oozie.https.keystore.file";
    private static final String CLIENT_OOZIE_HTTPS_KEYSTORE_PASS = "oozie.https.keystore.pass";
    private static final String HTTPS_CERTIFICATE_CHECK_ENABLE = "oozie.client.https.certificate.check.enable";

    public final static String SSL_TRUST_STORE_FILE = "javax.net.ssl.trustStore";
    public final static String SSL_TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword";

    private ClientConfiguration() {
        init();
    }

    /**
     * Static and shared by the single instance; the class is initialized before the holder creates
     * the instance, so init never sees this field as null.
     */
    private static final Configuration CONF = new Configuration();

    private void init() {
        String oozieClientConfigFilePath = System.getProperty(CLIENT_CONF_FILE_KEY);
        LOG.info("Client add config file:{}", oozieClientConfigFilePath);
        if (!StringUtil.isNullOrEmpty(oozieClientConfigFilePath)) {
            CONF.addResource(new Path(oozieClientConfigFilePath));
        }

        if (enableCheckCertificate()) {
            final String trustStoreFile = getKeyStoreFilePath();
            final String trustStorePass = getKeyStorePass();
            LOG.info("Client enable to check server certificate");

            // If either value is missing, the system properties are left untouched while checking
            // stays enabled; the trust manager then throws CertificateException when it finds them
            // empty.
            if (StringUtil.isNullOrEmpty(trustStoreFile) || StringUtil.isNullOrEmpty(trustStorePass)) {
                LOG.error("Client trust store file or pass is null or empty");
                return;
            }
            System.setProperty(SSL_TRUST_STORE_FILE, trustStoreFile);
            System.setProperty(SSL_TRUST_STORE_PASSWORD, trustStorePass);
        }
    }

    public String getKeyStorePass() {
        return CONF.get(CLIENT_OOZIE_HTTPS_KEYSTORE_PASS);
    }

    public void setKeyStorePass(final String pass) {
        CONF.set(CLIENT_OOZIE_HTTPS_KEYSTORE_PASS, pass);
        System.setProperty(SSL_TRUST_STORE_PASSWORD, pass);
    }

    /**
     * Unlike the password, the file path is read from a JVM system property, not from the loaded
     * configuration.
     */
    public String getKeyStoreFilePath() {
        return System.getProperty(CLIENT_OOZIE_HTTPS_KEYSTORE_FILE);
    }

    /**
     * The check defaults to on when the key is absent. Boolean.parseBoolean ignores case and
     * treats any value other than true, such as yes, as false.
     */
    public boolean enableCheckCertificate() {
        final String enableCheck = CONF.get(HTTPS_CERTIFICATE_CHECK_ENABLE, "true");
        return Boolean.parseBoolean(enableCheck);
    }

    public static ClientConfiguration getInstance() {
        return ClientConfiguration.Holder.INSTANCE;
    }

    private static class Holder {
        private static final ClientConfiguration INSTANCE = new ClientConfiguration();

        private Holder() {
        }
    }
}
