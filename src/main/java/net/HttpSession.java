package net;

import app.config.ConnectionConfig;

/**
 * The connection settings the university system's page tasks start with.
 */
public class HttpSession extends ConnectionConfig {
}
