/*
 * Hands every caller the same static ConnectionInfo, so fields set on it by one part of the app
 * are seen by all.
 */
package app.shared.core.config;

import app.config.ConnectionInfo;

/**
 * Process-wide settings: the shop connection the app started with. The connection object always
 * exists; its addresses are empty until the start-up task fills them in.
 */
public class AppConfig {

    private static final ConnectionInfo connectionInfo = new ConnectionInfo();

    public static ConnectionInfo getmConnectionInfo() {
        return connectionInfo;
    }
}
