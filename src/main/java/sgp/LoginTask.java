package sgp;

import app.http.HtmlPageTask;
import net.HttpSession;
import app.task.TaskResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLEncoder;

public class LoginTask extends HtmlPageTask {
    public interface LoginListener {
        void onResult(TaskResult result);
    }

    public final LoginTask.LoginListener listener;

    public LoginTask(LoginTask.LoginListener listener, String userCode, String nip) {
        super(new HttpSession());
        this.listener = listener;
        url = UrlHelper.buildUrl("/wus/gupprincipal.valida_inicio");
        // Form values are URL-encoded, so an '&', '+' or '%' in them reaches the server as typed. A
        // reconnect made before any sign-in (ReloadLogonTask, which then sends nothing) has none yet.
        userCode = URLEncoder.encode(String.valueOf(userCode));
        nip = URLEncoder.encode(String.valueOf(nip));
        body = "p_codigo_c=" + userCode + "&p_clave_c=" + nip;
        method = 1;
    }


    @Override
    public void parseResponse(BufferedReader input) throws IOException {
        // Reads the whole response. An error div sets errorType 3; otherwise status 1 depends on
        // the gate being open (a session cookie stored).
        do {
            currentLine = input.readLine();
            if (currentLine == null) break;
            if (currentLine.startsWith("<div class=\"error\">"))
                result.errorType = 3;
        } while (true);

        if (gate.isOpen())
            result.status = result.errorType == 3 ? (byte) 0 : (byte) 1;
    }

    @Override
    public void onPostExecute(Object obj) {
        LoginTask.LoginListener listener = this.listener;
        TaskResult result = this.result;
        listener.onResult(result);
    }
}
