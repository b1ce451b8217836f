/*
 * Fetches the evaluation page with a portal session, turns the relative path on the first line
 * starting with <img into an absolute image URL, and hands it with the task result to a
 * ResultListener once the task finishes.
 */
package net.ixtavel.eval;

import app.http.HtmlPageTask;
import app.task.TaskResult;
import app.html.PortalSession;

import java.io.BufferedReader;
import java.io.IOException;

public class EvaluationPageTask extends HtmlPageTask
{


	public final ResultListener listener;
	public String imageUrl = "";

	public EvaluationPageTask(ResultListener listener) {
		super(new PortalSession());
		this.listener = listener;
		url = "http://siau4.ixtavel.udg.mx/siiaun/EVALUMGEN/vista.jsp?";
		method = 0;
		body = "Modulo=" + "Rol=ALUMNOS&DEMENU=1&Modulo=EVALUMGEN";
	}

	@Override
	public void parseResponse(BufferedReader reader) throws IOException {
		while ((currentLine = reader.readLine()) != null)
		{
			// Only the first img line is used, but the reader is still drained to its end.
			if (imageUrl.isEmpty())
			{
				if (currentLine.startsWith("<img"))
				{
					// the page holds a relative path, prefix it with the server root
					imageUrl = currentLine.substring(currentLine.indexOf("..") + 2, currentLine.indexOf("g\"") + 1);
					imageUrl = new StringBuilder().append("http://siau4.ixtavel.udg.mx/siiaun")
							.append(imageUrl).toString();
					result.status = 1;
				}
			}
		}
	}

	@Override
	public void onPostExecute(Object o) {
		listener.onResult(result, imageUrl);
	}

	public interface ResultListener
	{
		void onResult(TaskResult result, String imgUrl);
	}
}
