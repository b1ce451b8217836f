/*
 * Fetches the grade report page and parses it into a cycle title, a student data map and a list of
 * BoletaItem rows, stored in parsed under three keys. For each row, parseResponse also loads
 * stored per-subject values from customTable, keyed by user, major, cycle and subject code.
 * onPostExecute casts host to BoletaViewModel, so the host passed in must be one. It then pushes
 * the parsed data or the outcome into the view model's live values and starts a BoletaLoader
 * thread on success and on error reason 2.
 */
package sgp;

import common.Helpers;
import events.ConsumableEvent;

import com.jalvivia.udege.ui.boleta.BoletaViewModel;
import net.HttpSession;
import app.database.CustomTable;
import app.grades.BoletaLoader;
import app.http.HtmlPageTask;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import model.BoletaItem;
import app.util.PageText;

public class BoletaTask extends HtmlPageTask {
  public final BoletaHost host;
  /**
   * parseResponse fills this map and onPostExecute reads it; as a LinkedHashMap it keeps the three
   * keys in insertion order.
   */
  public final HashMap<String, Object> parsed;
  public final CustomTable customTable;
  public final String majorCode;
  public final long userId;

  public BoletaTask(BoletaHost host, Map<String, Object> params,
                    CustomTable customTable, long userId) {
    super(new HttpSession());
    this.host = host;
    this.customTable = customTable;
    this.userId = userId;
    // Read from the request parameters under "majrP"; it is used only as part of the customTable
    // lookup key.
    majorCode = (String) params.get("majrP");
    parsed = new LinkedHashMap<>();
    url = UrlHelper.buildUrl("/wal/SGPHIST.BOLETA_DC");
    setRequest((byte) 1, params);
    needsGate = true;
  }
  
  @Override
  public void parseResponse(BufferedReader input) throws IOException {
    ArrayList<BoletaItem> grades;
    PageText parser = new PageText();
    String cycle = "";
    boolean record = true;
    grades = new ArrayList<>();
    HashMap<String, String> student = null;
    while (readPageLine(input, true) != null) {
      checkSession(currentLine);
      // Because record is cleared here, the student table is parsed at most once. If the heading
      // never appears, student stays null.
      if (record && currentLine.contains("DATOS DEL ESTUDIANTE")) {
        student = parseTable(input, true);
        scanning = false;
        record = false;
      }
      // The first line with "<B>20" supplies the cycle title and marks success even if no grade
      // rows follow.
      if (cycle.isEmpty() && currentLine.contains("<B>20")) {
        cycle = parser.extractField((byte) 10, currentLine);
        result.status = 1;
      }
      if (currentLine.equals("<TR>")) {
        BoletaItem boleta = new BoletaItem();
        byte column = 0;
        // column counts left-aligned cells. Every line read while column is 1, or 3 and above, goes to the
        // field for that count, so the second left-aligned cell is never stored.
        while (!readPageLine(input, true).equals("</TR>")) {
          if (currentLine.startsWith("<TD ALIGN=\"left\"")) {
            column++;
          }
          if ((column == 1) || (column >= 3)) {
            boleta.setField(column, parser.extractField((byte) 11, currentLine));
          }
        }
        // A row with no left-aligned cell is dropped.
        if (column != 0) {
          grades.add(boleta);
        }
      }
    }
    if (grades.size() > 0) {
      result.status = 1;
      for (BoletaItem boleta : grades) {
        // Both arrays start at -1, so a first entry that is still -1 after loadCustom means
        // nothing was stored. When colours are found, the float triple is ignored.
        byte[] colorIds = new byte[] {-1, -1};
        float[] hsl = new float[] {-1f, -1f, -1f};
        customTable.loadCustom(userId, majorCode, cycle,
            boleta.subjectCode, colorIds, hsl);
        if (colorIds[0] != -1) {
          boleta.setColors(colorIds);
        } else if (hsl[0] != -1) {
          boleta.setAverages(hsl);
        }
      }
    }
    parsed.put("titulo_horario", cycle);
    parsed.put("datos_estudiante", student);
    parsed.put("calificaciones", grades);
  }

  @Override
  public void onPostExecute(Object results) {
    BoletaViewModel viewModel = (BoletaViewModel) host;
    // Cleared on every path, so loading ends whatever the outcome.
    // First, so that a load the outcome starts again (an expired session's) keeps its own state.
    viewModel.refreshing.setValue(Boolean.FALSE);
    String cycle = (String) parsed.get("titulo_horario");
    if (cycle != null && !cycle.isEmpty()) {
      String title = Helpers.concat("Boleta ", cycle);
      viewModel.messageEvent.setValue(title);
    }
    // This is called even when the map is null, which happens when the student heading was never
    // found.
    viewModel.sendReport((Map) parsed.get("datos_estudiante"));
    byte code = result.status;
    // On status 1, statusCode becomes 1 for an empty grade list and 0 otherwise.
    if (code == 1) {
      List grades = (List) parsed.get("calificaciones");
      if (grades != null) {
        viewModel.materiasLiveData.setValue(grades);
        if (grades.size() == 0) {
          viewModel.statusCode.setValue((byte) 1);
        } else {
          viewModel.statusCode.setValue((byte) 0);
        }
        new Thread(new BoletaLoader(viewModel, cycle, grades)).start();
      }
      viewModel.savePage(pageText);
    } else if (code == 0) {
      // Reason 1 raises a session event. Reason 2 posts an empty list, sets statusCode to -2 and
      // starts a BoletaLoader with only the view model. Any other reason leaves only refreshing
      // cleared.
      byte reason = result.errorType;
      if (reason == 1) {
        viewModel.sessionResult.setValue(new ConsumableEvent());
      } else if (reason == 2) {
        viewModel.statusCode.setValue((byte) -2);
        viewModel.materiasLiveData.setValue(new ArrayList<>());
        new Thread(new BoletaLoader(viewModel)).start();
        viewModel.savePage(pageText);
      }
    } else {
      // Any status other than 0 or 1 goes to handleError together with the view model's hasRows
      // flag.
      viewModel.handleError(result, viewModel.hasRows);
    }
  }

  public interface BoletaHost {
  }
}
