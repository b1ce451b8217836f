/*
 * Performs one HTTP request off the main thread, retrying while the connection config allows and
 * recording the outcome in result.status rather than a return value. Request details come from the
 * HtmlPageTask subclass, whose parseResponse consumes the response body. An optional gate delays
 * the request until it is free, and failures are split into no-internet and server-side cases by
 * probing public DNS servers. Codes: -1 other host, -2 HTTP error, -3 to -6 network errors, -7
 * offline, -9 cancelled.
 */
package app.http;

import android.os.AsyncTask;

import app.session.SyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Objects;

import app.task.TaskResult;

import app.network.ConnectionGate;

import app.config.ConnectionConfig;

import app.dns.DnsResolver;
import app.dns.DnsResult;

import logging.Logger;

public abstract class AsyncHttpTask extends AsyncTask<Object, Object, Object> {
    public ConnectionConfig config;
    public TaskResult result;
    public ConnectionGate gate;

    public AsyncHttpTask(final ConnectionConfig config) {
        this.config = config;
        this.result = new TaskResult();
        this.gate = new ConnectionGate();
    }

    @Override
    public Object doInBackground(final Object... param) {
        // A process-wide cookie store is installed once so session cookies carry between requests;
        // HtmlPageTask.checkSession replaces it to drop the session.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        // Every subclass must also be an HtmlPageTask, or this cast throws ClassCastException.
        final HtmlPageTask task = (HtmlPageTask) this;
        while (this.config.hasNextAttempt()) {
            HttpURLConnection connection = null;
            try {
                if (task.needsGate) {
                    boolean cancelled = false;
                    // Polls the gate once a second; a pending sync abandons the task with status
                    // -9, and an interrupted sleep is only printed before polling resumes.
                    while (!gate.isAvailable()) {
                        if (SyncManager.instance.pending) {
                            cancelled = true;
                            result.status = -9;
                            break;
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (cancelled) {
                        return null;
                    }
                }
                // Method 0 sends the body as the query string, method 1 posts it
                final URL url = new URL(task.method == 0 ? task.url + task.body : task.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(config.getTimeout());
                connection.setReadTimeout(config.getTimeout());
                // A method other than 0 or 1 requests the bare url with no body.
                connection.setDoOutput(task.method == 1);
                try {
                    if (task.method == 1) {
                        final OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                        writer.write(task.body);
                        writer.close();
                    }
                    // Codes of 400 and up keep the code in httpCode and skip the body entirely.
                    int code = connection.getResponseCode();
                    if (code < 400) {
                        connection.getHeaderFields().get("Set-Cookie");
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), task.charset));
                        // getURL reflects the address after any redirect, so a response served
                        // from another host is not parsed and gets status -1.
                        if (url.getHost().equals(connection.getURL().getHost())) {
                            task.parseResponse(reader);
                        } else {
                            result.status = -1;
                        }
                        reader.close();
                    } else {
                        result.httpCode = code;
                        result.status = -2;
                    }
                } finally {
                    // Disconnects even when writing or parsing throws.
                    connection.disconnect();
                }
                // Reached after any response, including statuses -1 and -2; only an IOException
                // leaves needsRetry unchanged.
                config.needsRetry = false;
            } catch (IOException exception) {
                boolean hasInternet = false;
                Objects.requireNonNull(gate);
                // Tell server failures apart from a missing internet connection
                try {
                    DnsResolver probe = new DnsResolver();
                    // The second server is probed only when the first is unreachable.
                    probe.host = "8.8.8.8";
                    probe.setTimeout(4000);
                    DnsResult nameserver = probe.resolve();
                    if (!nameserver.reachable) {
                        probe = new DnsResolver();
                        probe.host = "8.8.4.4";
                        probe.setTimeout(4000);
                        nameserver = probe.resolve();
                    }
                    hasInternet = nameserver.reachable;
                } catch (UnknownHostException unknown) {
                    unknown.printStackTrace();
                }
                if (hasInternet) {
                    if (exception instanceof SocketTimeoutException) {
                        result.status = -3;
                    } else if (exception instanceof ConnectException) {
                        result.status = -4;
                    } else if (exception instanceof UnknownHostException) {
                        result.status = -5;
                    } else {
                        result.status = -6;
                    }
                } else {
                    result.status = -7;
                }
                exception.printStackTrace();
                Logger.logError(exception);
            }
        }
        // Callers read outcomes from result, not from this return value.
        return null;
    }

}
