/*
 * Requests the grade-average page and scans it line by line. Once a header cell ending in PROMEDIO
 * has passed, each cell line's text after its last '>' and before its closing tag becomes average.
 * parseResponse marks the result successful when the header was seen. onPostExecute then posts
 * average to the grade view model and starts a loader thread with it. The listener passed in must
 * be that view model, since it is cast to it after the request.
 */
package sgp;

import errors.ExtractionException;
import app.grades.BoletaLoader;
import app.http.HtmlPageTask;
import net.HttpSession;
import app.task.TaskResult;
import com.jalvivia.udege.ui.boleta.BoletaViewModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import logging.Logger;

/**
 * Reads the grade average from the page into average and publishes it on success.
 */
public class PromedioTask extends HtmlPageTask {
    public interface PromedioListener {
    }

    public final PromedioTask.PromedioListener listener;

    public String average;

    public PromedioTask(PromedioTask.PromedioListener listener, Map<String, Object> params) {
        super(new HttpSession());
        // Starts at "0.0", so a page with the header but no cell line after it still publishes
        // "0.0".
        this.average = "0.0";
        this.url = UrlHelper.buildUrl("/wal/SGPHIST.PROMEDIO_DC");
        this.listener = listener;
        this.setRequest((byte) 1, params);
        needsGate = true;
    }

    @Override
    public void parseResponse(BufferedReader input) throws IOException {
        // found is set at the PROMEDIO header. Every later cell line rewrites average, so the last
        // cell wins.
        boolean found = false;
        while (readPageLine(input, false) != null) {
            if (this.currentLine.endsWith("PROMEDIO</TH>"))
                found = true;
            if (found && this.currentLine.endsWith("</TD>")) {
                //cargar promedio
                int start = -1, end = -1, inTag = 0, lastIndex = this.currentLine.length() - 1;
                String line = this.currentLine;

                int pos;
                // start holds the position of the last '>' seen, end the position of the '<' after
                // it, and inTag marks that the previous non-space character was that '<', so a '/'
                // right after it stops the scan. For "<TD>8.5</TD>": '>' at 3 gives start 3, '<'
                // at 7 gives end 7, '/' at 8 breaks, and average is "8.5". In
                // "<TD><B>9.25</B></TD>" the 'B' after '<' clears inTag, so the inner tag is
                // skipped and 9.25 is read.
                for (pos = 0; pos < lastIndex; pos++) {
                    char currentChar = line.charAt(pos);
                    if (inTag != 0) {
                        if (currentChar == '/') {
                            //fin del tag
                            break;
                        } else if (currentChar != ' ') {
                            //si es una etiqueta compuesta: continua la ejecución
                            inTag = 0;
                        }
                    }

                    if (currentChar == '<') {
                        if (start > -1) {
                            //obteniendo
                            end = pos;
                            inTag = 1;
                        }
                    } else if (currentChar == '>')
                        start = pos;

                }
                try {
                    // Without a closing tag before the last character, the text runs to the end of
                    // the line. A bad index logs a PageParseException and leaves average empty.
                    if (pos < lastIndex)
                        this.average = line.substring(start + 1, end);
                    else
                        this.average = line.substring(start + 1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    try {
                        throw new ExtractionException((byte) 0, line);
                    } catch (ExtractionException error) {
                        Logger.logError(error);
                        this.average = "";
                    }
                }
            }
        }
        // Success requires only that the header was seen, even if no value could be read.
        if (found)
            this.result.status = 1;
    }

    @Override
    public void onPostExecute(Object obj) {
        PromedioListener listener = this.listener;
        TaskResult result = this.result;
        String value = this.average;
        BoletaViewModel viewModel = (BoletaViewModel) listener;
        // requireNonNull throws NullPointerException on a null listener before anything is posted.
        Objects.requireNonNull(viewModel);
        // On any other status neither the live data nor the loader is touched, so the screen keeps
        // its previous average.
        if (result.status == 1) {
            viewModel.promedioLiveData.setValue(value);
            // The loader receives the same average string that was just posted.
            new Thread(new BoletaLoader(viewModel, value, 1)).start();
        }
    }
}
