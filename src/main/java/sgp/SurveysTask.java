/*
 * Requests the survey start page and turns each form in its table into a FormData holding its
 * inputs, a bold flag and the script function its cell calls. Script functions are collected in
 * the same single pass over the lines, before and between the forms. onPostExecute refills the
 * survey view model's list and sets its state, or raises an error or a navigation event, depending
 * on the result's status and error type. The host passed in must be that view model, since it is
 * cast to it.
 */
package sgp;

import androidx.lifecycle.MutableLiveData;
import net.HttpSession;
import events.ConsumableEvent;
import app.model.ScriptFunction;
import app.http.HtmlPageTask;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.forms.FormData;
import app.ui.survey.SurveysViewModel;
import app.util.PageText;

/**
 * Lists the forms on the start page and attaches the script function each form's cell refers to.
 */
public class SurveysTask extends HtmlPageTask {
  public final SurveysHost host;
  /**
   * Filled by parseResponse and copied into the view model's list, not handed over itself.
   */
  public final List<FormData> forms;

  public SurveysTask(SurveysHost host, Map<String, Object> params) {
    super(new HttpSession());
    this.host = host;
    forms = new ArrayList<>();
    url = UrlHelper.buildUrl("/wal/sepinie.inicio?");
    setRequest((byte) 0, params);
    needsGate = true;
  }

  @Override
  public void parseResponse(BufferedReader input) throws IOException {
    boolean inRows = false;
    ArrayList<ScriptFunction> scripts = new ArrayList<>();
    while (readPageLine(input, false) != null) {
      checkSession(currentLine);
      // A script's name runs from "function" to the first "(". Its body is every line up to the
      // first one containing "}", taken between the first "{" and that "}".
      if (currentLine.contains("function")) {
        ScriptFunction script = new ScriptFunction();
        // For "function abre1() { f1.submit(); }" the name is "abre1" and the body "f1.submit();";
        // a body spread over several lines keeps its lines joined by single spaces.
        script.name = currentLine.substring(
            currentLine.indexOf("function") + 8,
            currentLine.indexOf("(")).trim();
        StringBuilder sb = new StringBuilder();
        sb.append(currentLine).append(" ");
        if (!currentLine.contains("}")) {
          while (!readPageLine(input, false).contains("}")) {
            sb.append(currentLine).append(" ");
          }
        }
        sb.append(currentLine);
        String text = sb.toString();
        script.body = text.substring(
            text.indexOf("{") + 1,
            sb.indexOf("}")).trim();
        scripts.add(script);
      }
      // Forms are read only after a row with one of these two background colors.
      if (!inRows && (currentLine.startsWith("<TR bgcolor=\"#e5e5e5\">")
          || currentLine.startsWith("<TR bgcolor=\"#FFFFFF\">"))) {
        inRows = true;
      }
      if (inRows && currentLine.startsWith("<FORM")) {
        FormData form = new FormData();
        String rest = currentLine.substring(currentLine.indexOf("ACTION=\"") + 8);
        rest.substring(0, rest.indexOf("\""));
        rest = currentLine.substring(currentLine.indexOf("METHOD=\"") + 8);
        rest.substring(0, rest.indexOf("\""));
        // The form name comes from the lowercase name attribute.
        rest = currentLine.substring(currentLine.indexOf("name=\"") + 6);
        form.name = rest.substring(0, rest.indexOf("\""));
        while (!readPageLine(input, false).equals("</FORM>")) {
          if (currentLine.startsWith("<INPUT")) {
            // Only the uppercase NAME and VALUE attributes are read, and every <INPUT> in the form
            // counts, hidden or not.
            rest = currentLine.substring(currentLine.indexOf("NAME=\"") + 6);
            String inputName = rest.substring(0, rest.indexOf("\""));
            rest = currentLine.substring(currentLine.indexOf("VALUE=\"") + 7);
            // A value without "\">" on its line continues over the following lines, joined with
            // single spaces.
            if (rest.contains("\">")) {
              rest = rest.substring(0, rest.indexOf("\">"));
            } else {
              StringBuilder sb = new StringBuilder(rest);
              while (!readPageLine(input, false).contains("\">")) {
                // A value "uno" followed by a line "dos\">" gives "uno dos"; the closing line
                // itself is cut before its "\">".
                sb.append(" ").append(currentLine);
              }
              sb.append(" ");
              rest = sb.append(currentLine, 0, currentLine.indexOf("\">"))
                  .toString();
            }
            // Entities are decoded once the whole value is assembled, so values and the de and ob
            // fields hold the decoded text.
            String value = new PageText().decodeHtmlEntities(rest);
            // Inputs whose names start with "de" or "ob" are also kept in their own fields; every
            // input also goes into values.
            if (inputName.startsWith("de")) {
              form.deValue = value;
            } else if (inputName.startsWith("ob")) {
              form.obValue = value;
            }
            // A repeated input name keeps the later value in values.
            form.values.put(inputName, value);
          }
          if (currentLine.equalsIgnoreCase("<TD>")) {
            // The line after <TD> is read here and checked only for a script name and a FONT tag,
            // not as an input or as the form's end.
            readPageLine(input, false);
            // Only functions defined earlier on the page can match, and the last matching one
            // wins.
            for (ScriptFunction script : scripts) {
              // Matching is by substring, so a cell calling abre10 also matches a function named
              // abre1; the later definition on the page then decides.
              if (currentLine.contains(script.name)) {
                form.script = script;
              }
            }
            if (currentLine.startsWith("<FONT")
                || currentLine.startsWith("<font")) {
              // Only ever set to true here, so one FONT cell marks the whole form bold.
              form.bold = true;
            }
          }
        }
        forms.add(form);
        // After each form the next row marker has to be found again
        inRows = false;
      }
    }
    // With no forms the code is left unchanged; onPostExecute shows code 0 as the empty state.
    if (forms.size() > 0) {
      result.status = 1;
    }
  }

  @Override
  public void onPostExecute(Object results) {
    SurveysViewModel viewModel = (SurveysViewModel) host;
    viewModel.eventSource = result;
    byte code = result.status;
    // With nothing shown yet the screen switches to the error state; otherwise the existing list
    // stays and only an error event fires.
    if (code != 1 && code != 0) {
      if (viewModel.surveys.size() == 0) {
        viewModel.state.setValue((byte) -2);
      } else {
        viewModel.messageEvent.setValue(new ConsumableEvent());
      }
      MutableLiveData<Boolean> loading = viewModel.busy;
      loading.setValue(Boolean.FALSE);
      viewModel.syncing.setValue(Boolean.FALSE);
    } else if (result.errorType != 1) {
      // The list is refilled in place, so the view model keeps the same list object.
      viewModel.surveys.clear();
      viewModel.surveys.addAll(forms);
      viewModel.surveyEvent.setValue(new ConsumableEvent());
      // Status 1 means at least one form was found and maps to state 0; status 0, no forms, maps
      // to state 1.
      viewModel.state.setValue(result.status == 1 ? (byte) 0 : (byte) 1);
      MutableLiveData<Boolean> loading = viewModel.busy;
      loading.setValue(Boolean.FALSE);
      viewModel.syncing.setValue(Boolean.FALSE);
    } else {
      // This branch leaves the loading and refreshing flags as they were.
      viewModel.dirty = true;
      // Reached for status 0 or 1 with error type 1: the list is not refilled, whatever forms were
      // read, and only dirty and the navigation event change.
      viewModel.navigateEvent.setValue(new ConsumableEvent());
    }
  }

  public interface SurveysHost {
  }
}
