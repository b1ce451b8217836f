package sgp;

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
import app.util.SettingsParser;

/**
 * Loads the grade report, then overlays locally stored colors or averages on each subject.
 */
public class BoletaTask extends HtmlPageTask {
  public final BoletaHost host;
  public final HashMap<String, Object> result2;
  public final CustomTable gradeSource;
  public final String majorCode;
  public final long period;

  public BoletaTask(BoletaHost host, Map<String, Object> params,
                    CustomTable gradeSource, long period) {
    super(new HttpSession());
    this.host = host;
    this.gradeSource = gradeSource;
    this.period = period;
    majorCode = (String) params.get("majrP");
    result2 = new LinkedHashMap<>();
    url = UrlHelper.buildUrl("/wal/SGPHIST.BOLETA_DC");
    setRequest((byte) 1, params);
    needsGate = true;
  }
  
  @Override
  public void parseResponse(BufferedReader input) throws IOException {
    ArrayList<BoletaItem> grades;
    SettingsParser parser = new SettingsParser();
    String schedule = "";
    boolean record = true;
    grades = new ArrayList<>();
    HashMap<String, String> student = null;
    while (readPageLine(input, true) != null) {
      checkSession(currentLine);
      // Only the first student-data table is parsed; record stops later matches.
      if (record && currentLine.contains("DATOS DEL ESTUDIANTE")) {
        student = parseTable(input, true);
        scanning = false;
        record = false;
      }
      // The first line with "<B>20" supplies the schedule title and marks success even if no grade
      // rows follow.
      if (schedule.isEmpty() && currentLine.contains("<B>20")) {
        schedule = parser.extractField((byte) 10, currentLine);
        result.status = 1;
      }
      if (currentLine.equals("<TR>")) {
        BoletaItem boleta = new BoletaItem();
        byte b = 0;
        // b counts left-aligned cells. Every line read while b is 1, or 3 and above, goes to the
        // field for that count, so the second left-aligned cell is never stored.
        while (!readPageLine(input, true).equals("</TR>")) {
          if (currentLine.startsWith("<TD ALIGN=\"left\"")) {
            b++;
          }
          if ((b == 1) || (b >= 3)) {
            boleta.setField(b, parser.extractField((byte) 11, currentLine));
          }
        }
        // Rows without any left-aligned cell are dropped.
        if (b != 0) {
          grades.add(boleta);
        }
      }
    }
    if (grades.size() > 0) {
      result.status = 1;
      for (BoletaItem boleta : grades) {
        // -1 means not found. Stored colors take precedence, and averages are applied only when no
        // colors exist.
        byte[] boletaColors = new byte[] {-1, -1};
        float[] boletaAverages = new float[] {-1f, -1f, -1f};
        gradeSource.loadCustom(period, majorCode, schedule,
            boleta.subjectCode, boletaColors, boletaAverages);
        if (boletaColors[0] != -1) {
          boleta.setColors(boletaColors);
        } else if (boletaAverages[0] != -1) {
          boleta.setAverages(boletaAverages);
        }
      }
    }
    // onPostExecute reads these entries back by these exact keys.
    result2.put("titulo_horario", schedule);
    result2.put("datos_estudiante", student);
    result2.put("calificaciones", grades);
  }

  @Override
  public void onPostExecute(Object results) {
    BoletaViewModel viewModel = (BoletaViewModel) host;
    // Cleared on every path, so loading ends whatever the outcome.
    // First, so that a load the outcome starts again (an expired session's) keeps its own state.
    viewModel.refreshing.setValue(Boolean.FALSE);
    String schedule = (String) result2.get("titulo_horario");
    if (schedule != null && !schedule.isEmpty()) {
      String title = android.support.v4.media.c_2.a("Boleta ", schedule);
      viewModel.messageEvent.setValue(title);
    }
    // Set on every outcome; null when the page had no student-data table.
    viewModel.sendReport((Map) result2.get("datos_estudiante"));
    byte code = result.status;
    if (code == 1) {
      List grades = (List) result2.get("calificaciones");
      if (grades != null) {
        viewModel.materiasLiveData.setValue(grades);
        if (grades.size() == 0) {
          viewModel.statusCode.setValue((byte) 1);
        } else {
          viewModel.statusCode.setValue((byte) 0);
        }
        new Thread(new BoletaLoader(viewModel, schedule, grades)).start();
      }
      viewModel.savePage(pageText);
    } else if (code == 0) {
      // Reasons other than 1 and 2 change nothing except the loading flag.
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
      viewModel.handleError(result, viewModel.hasRows);
    }
  }

  public interface BoletaHost {
  }
}
