/*
 * Supplies the request fields that AsyncHttpTask reads, plus helpers a subclass's parseResponse
 * uses to walk an HTML page line by line. Lines can be copied into pageText as they are read,
 * checkSession flags an expired or survey page in result.errorType, and parseTable pulls four
 * cells from a table into a map.
 */
package app.http;

import app.util.PageText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.ConnectionConfig;

import logging.Logger;

public abstract class HtmlPageTask extends AsyncHttpTask {

    public StringBuilder pageText;
    public String currentLine;
    /**
     * Used both to URL-encode the request body and to decode the response.
     */
    public String charset = "ISO_8859_1";
    public byte method = (byte) 0;
    public String url = "";
    public String body = "";
    public boolean needsGate = false;
    public boolean scanning;

    public HtmlPageTask(ConnectionConfig config) {
        super(config);
        pageText = new StringBuilder();
        scanning = true;
    }

    /**
     * Builds key=value pairs joined by '&', each side URL-encoded with charset; for example {a=1,
     * b="x y"} becomes a=1&b=x+y. With method 0 the body is appended to url with nothing between,
     * and on an encoding failure method and body stay as they were.
     */
    public void setRequest(final byte method, final Map<String, Object> postData) {
        try {
            final StringBuilder postBody = new StringBuilder();
            for (final Map.Entry<String, Object> e : postData.entrySet()) {
                if (postBody.length() != 0) {
                    postBody.append('&');
                }
                postBody.append(URLEncoder.encode(e.getKey(), charset));
                postBody.append('=');
                postBody.append(URLEncoder.encode(String.valueOf(e.getValue()), charset));
            }
            final String body = postBody.toString();
            this.method = method;
            this.body = body;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.logError(e);
        }
    }

    public final String readPageLine(final BufferedReader reader,
                                     final boolean saveTextFlag) throws IOException {
        // Returns null at end of stream, which is not added to pageText.
        currentLine = reader.readLine();
        if (saveTextFlag && currentLine != null) {
            pageText.append(currentLine).append("\n");
        }
        return currentLine;
    }

    /**
     * Scanning stops at the first <TITLE> line or at the exact invalid-session script line;
     * matches are exact and case-sensitive, and line must be non-null.
     */
    public void checkSession(final String line) {
        if (scanning) {
            if (line.startsWith("<TITLE>")) {
                if (line.equals("<TITLE>Servicio de encuestas</TITLE>")) {
                    result.errorType = 2;
                }
                scanning = false;
            }
            if (line.startsWith("<SCRIPT>")) {
                if (line.equals("<SCRIPT>alert(\"SESION INVALIDA O TERMINADA POR INACTIVIDAD\");")) {
                    // A fresh cookie store drops the expired session's cookies for later requests.
                    CookieHandler.setDefault(new CookieManager());
                    result.errorType = 1;
                    scanning = false;
                }
            }
        }
    }

    /**
     * Counts lines ending in </TD> from zero and keeps cells 2, 5, 7 and 8 in that order; for
     * example the ninth such line becomes sede.
     */
    public HashMap<String, String> parseTable(final BufferedReader reader, final boolean saveTextFlag) throws IOException {
        final HashMap<String, String> table = new LinkedHashMap<>();
        byte index = (byte) 0;
        final String keyCycle = "ultimo_ciclo";
        final String keyCampus = "sede";
        final String keySchool = "centro";
        final String keyStatus = "situacion";
        final PageText parser = new PageText();
        // A </TABLE> line must come before end of stream, since readPageLine then returns null.
        while (!readPageLine(reader, saveTextFlag).equals("</TABLE>")) {
            if (currentLine.endsWith("</TD>")) {
                switch (index++) {
                    case (byte) 2:
                        table.put(keyStatus, parser.toTitleCaseDefault(parser.extractTagText(currentLine)));
                        break;
                    case (byte) 5:
                        table.put(keyCycle, parser.extractTagText(currentLine));
                        break;
                    case (byte) 7:
                        table.put(keySchool, parser.toTitleCaseDefault(parser.extractTagText(currentLine)));
                        break;
                    case (byte) 8:
                        table.put(keyCampus, parser.toTitleCaseDefault(parser.extractTagText(currentLine)));
                        break;
                }
            }
        }
        return table;
    }

    public abstract void parseResponse(BufferedReader reader) throws IOException;
}
