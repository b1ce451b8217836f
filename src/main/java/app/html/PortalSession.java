package app.html;

import app.config.ConnectionConfig;

/**
 * The connection settings the evaluation portal's page tasks start with.
 */
public class PortalSession extends ConnectionConfig {
}
