package org.apache.oozie.client;

/**
 * Oozie client authentication; the command runner uses only its authentication types.
 */
public class AuthOozieClient {

    /**
     * Authentication types a command can be run with.
     */
    public enum AuthType {
        KERBEROS, SIMPLE, BASIC
    }
}
