/*
 * Fetches the agenda page and turns its HTML into one AgendaData, which it then hands to two
 * listeners. parseResponse scans lines until it meets the "AGENDA PARA EL CICLO" heading and takes
 * the title from that line. It then fills the agenda by cell position from the table cells that
 * follow. The result status is set to 1 only when that heading is found. onPostExecute delivers
 * the result and the agenda after parsing.
 */
package sgp;

import net.HttpSession;
import app.http.HtmlPageTask;
import app.task.TaskResult;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import logging.Logger;
import model.AgendaData;

public class AgendaTask extends HtmlPageTask {
  public final AgendaData agenda;
  public final AgendaListener listener;
  public final AgendaListener nextListener;

  public AgendaTask(AgendaListener receiver, AgendaListener next, Map<String, Object> params) {
    super(new HttpSession());
    listener = receiver;
    nextListener = next;
    agenda = new AgendaData();
    agenda.type = 1;
    url = UrlHelper.buildUrl("/wal/sgpregi.agenda?");
    setRequest((byte) 0, params);
    needsGate = true;
  }

  @Override
  public void parseResponse(BufferedReader input) throws IOException {
    byte i;
    String value;
    while ((currentLine = input.readLine()) != null) {
      checkSession(currentLine);
      if (currentLine.contains("AGENDA PARA EL CICLO")) {
        result.status = 1;
        // The title is the text between the first "3\">" and the first "</" on the heading line.
        value = currentLine.substring(
            currentLine.indexOf("3\">") + 3,
            currentLine.indexOf("</"));
        try {
          int start;
          if (value.contains("20")) {
            // Cycle codes ending in 10/20/80 are shown as terms A/B/V
            start = value.indexOf("20");
            // Six characters are taken from the first "20", so "202310" gives term "2023-A". If
            // fewer than six follow, the substring throws, the error is logged, and the title
            // keeps its unchanged text because the replace is never reached.
            String code = value.substring(start, start + 6);
            String term = code.substring(0, code.length() - 2);
            if (code.endsWith("10")) {
              term = term + "-A";
            } else if (code.endsWith("20")) {
              term = term + "-B";
            } else if (code.endsWith("80")) {
              term = term + "-V";
            } else {
              term = code;
            }
            value = value.replace(code, term);
          }
        } catch (Exception exc) {
          exc.printStackTrace();
          Logger.logError(exc);
        }
        agenda.title = value;
        // i counts only lines ending in "</FONT></TD>"; other lines in the table are ignored.
        // Reading stops at "</TABLE>" or at the end of input.
        for (i = 0; (currentLine = input.readLine()) != null && !currentLine.equals("</TABLE>"); ) {
          if (currentLine.endsWith("</FONT></TD>")) {
            // Cells 3, 5, 7 and 9 onward are counted but never read, so only cells 0, 1, 2, 4, 6
            // and 8 are stored.
            if ((i >= 3)
                && (i != 4)
                && (i != 6)
                && (i != 8)) {
              i++;
              continue;
            }
            value = currentLine.substring(
                currentLine.indexOf("2\">") + 3,
                currentLine.indexOf("</"));
            // Cells 0 and 1 keep "&nbsp;"; from cell 2 on it is removed.
            if (i > 1) {
              value = value.replace("&nbsp;", "");
            }
            // cell keeps the cell's own index for the switch, because i is advanced first.
            byte cell = i;
            i++;
            switch (cell) {
              case 0:
                try {
                  // This uses the same mapping as the title, so "202320" gives "2023-B". A value
                  // shorter than two characters throws, and the raw value is stored instead.
                  String term = value.substring(0, value.length() - 2);
                  if (value.endsWith("10")) {
                    term = term + "-A";
                  } else if (value.endsWith("20")) {
                    term = term + "-B";
                  } else if (value.endsWith("80")) {
                    term = term + "-V";
                  } else {
                    term = value;
                  }
                  agenda.cycle = term;
                } catch (StringIndexOutOfBoundsException exc) {
                  agenda.cycle = value;
                  exc.printStackTrace();
                  Logger.logError(exc);
                }
                break;
              case 1:
                agenda.status = value;
                break;
              case 2:
                agenda.center = value;
                break;
              case 4:
                agenda.career = value;
                break;
              case 6:
                agenda.startDate = value;
                break;
              case 8:
                agenda.endDate = value;
                break;
            }
          }
        }
        // True when no cell was counted before the table ended.
        agenda.empty = (i == 0);
      }
    }
  }

  @Override
  public void onPostExecute(Object results) {
    super.onPostExecute(results);
    // listener is called first; nextListener gets the same result with a null agenda.
    listener.deliver(result, agenda);
    nextListener.deliver(result, null);
  }
  
  public interface AgendaListener {
    void deliver(TaskResult t, AgendaData a);
  }
}
