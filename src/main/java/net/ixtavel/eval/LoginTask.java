/*
 * Posts the URL-encoded username and password to the portal login form and treats a response line
 * starting with <frameset as success. On success it starts an EvaluationPageTask on the thread
 * pool; otherwise it reports the result and an empty image URL to the listener.
 */
package net.ixtavel.eval;

import android.os.AsyncTask;

import app.http.HtmlPageTask;
import app.html.PortalSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLEncoder;

public class LoginTask extends HtmlPageTask {
	public final EvaluationPageTask.ResultListener listener;

	public LoginTask(EvaluationPageTask.ResultListener listener, String username, String pass) {
		super(new PortalSession());
		this.listener = listener;
		url = "http://siau4.ixtavel.udg.mx/siiaun/Login.jsp";
		// Form values are URL-encoded, so an '&', '+' or '%' in them reaches the portal as typed.
		username = URLEncoder.encode(username);
		pass = URLEncoder.encode(pass);
		body = "UserName=" + username +
				"&psw=" + pass;
		method = 1;
	}

	@Override
	public void parseResponse(BufferedReader reader) throws IOException {
		while ((currentLine = reader.readLine()) != null) {
			if (currentLine.startsWith("<frameset")) {
				result.status = 1;
			}
		}
	}

	@Override
	public void onPostExecute(Object o) {
		// Either branch leads to exactly one listener call, here or from the chained task.
		if (result.status == 1) {
			new EvaluationPageTask(listener)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			listener.onResult(result, "");
		}
	}
}
