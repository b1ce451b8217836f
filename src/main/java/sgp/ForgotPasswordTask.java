/*
 * Sends the student code as p_codigo_c to the forgot-NIP page. It scans the whole reply for the
 * message block and hands the result to the listener in onPostExecute.
 */
package sgp;

import app.config.ConnectionConfig;
import app.http.HtmlPageTask;
import app.task.TaskResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the system to send a forgotten NIP to the student's e-mail. Status 1 when it was sent, 0
 * when the code is unknown.
 */
public class ForgotPasswordTask extends HtmlPageTask {
    public interface ForgotPasswordListener {
        void onForgotResult(TaskResult result);
    }

    public final ForgotPasswordListener listener;

    public ForgotPasswordTask(ForgotPasswordListener listener, String userCode) {
        super(new ConnectionConfig());
        this.listener = listener;
        url = UrlHelper.buildUrl("/wus/gupprincipal.olvido_nip");
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("p_codigo_c", userCode);
        setRequest((byte) 1, params);
    }

    @Override
    public void parseResponse(BufferedReader input) throws IOException {
        // Each line is read into currentLine and the whole page is read. Without a matching line,
        // status keeps the value it had before parsing.
        while (readPageLine(input, false) != null) {
            if (currentLine.startsWith("<div class=\"mensaje\">")) {
                result.status = 1;
            }
        }
    }

    @Override
    public void onPostExecute(Object results) {
        listener.onForgotResult(result);
    }
}
