/*
 * Fetches the account statement page and parses it into a total amount string and a list of
 * AccountStatusItem rows, both stored in parsed. onPostExecute casts host to
 * AccountStatusViewModel and posts the total, the rows and a status code. It starts an
 * AmountsUpdater thread on success and a ClearAmountsTask thread on error reason 2. The status
 * becomes 1 when the page has a total line or at least one kept row.
 */
package sgp;

import events.ConsumableEvent;

import com.jalvivia.udege.ui.estado.AccountStatusViewModel;
import net.HttpSession;
import app.http.HtmlPageTask;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import model.AccountStatusItem;
import persist.AmountsUpdater;
import persist.ClearAmountsTask;
import app.util.PageText;

public class EstadoTask extends HtmlPageTask {
  public final EstadoHost host;
  public final HashMap<String, Object> parsed;

  public EstadoTask(EstadoHost host) {
    super(new HttpSession());
    this.host = host;
    parsed = new LinkedHashMap<>();
    url = UrlHelper.buildUrl("/wal/SFBORPA.INICIO");
    needsGate = true;
  }

  @Override
  public void parseResponse(BufferedReader input) throws IOException {
    // This is the total kept when no line ends in "</b></TD>".
    String amount = "$0.00";
    PageText parser = new PageText();
    boolean ready;
    byte field;
    ArrayList<AccountStatusItem> accounts = new ArrayList<>();
    while (readPageLine(input, true) != null) {
      checkSession(currentLine);
      if (currentLine.startsWith("<TD class=\"tdlista")) {
        ready = true;
        field = 0;
        AccountStatusItem item = new AccountStatusItem();
        // The do-while reads the opening cell line first, so each line up to "</TR>" fills the
        // next field in order, starting at 0.
        do {
          item.setField(field++, parser.extractTagText(currentLine));
        } while (!readPageLine(input, true).equals("</TR>"));
        // A row is kept only if none of its six fields is exactly "-".
        ready = !(
            item.concept.equals("-") ||
            item.amount.equals("-") ||
            item.balance.equals("-") ||
            item.due.equals("-") ||
            item.status.equals("-") ||
            item.note.equals("-")) &&
            ready;
        if (ready) {
          accounts.add(item);
        }
      }
      // If several lines match, the last one sets the total. "$.00" is rewritten as "$0.00" so
      // that a zero total matches the default.
      if (currentLine.endsWith("</b></TD>")) {
        result.status = 1;
        amount = parser.extractTagText(currentLine).trim();
        if (amount.equals("$.00")) {
          amount = "$0.00";
        }
      }
    }
    if (accounts.size() > 0) {
      result.status = 1;
    }
    parsed.put("total", amount);
    parsed.put("montos", accounts);
  }

  @Override
  public void onPostExecute(Object results) {
    AccountStatusViewModel viewModel = (AccountStatusViewModel) host;
    // Cleared on every outcome, including reasons not handled below. First, so that a load the
    // outcome starts again (an expired session's) keeps its own state.
    viewModel.refreshing.setValue(Boolean.FALSE);
    byte code = result.status;
    if (code == 1) {
      String total = (String) parsed.get("total");
      if (total != null) {
        viewModel.headline.setValue(total);
      }
      List amounts = (List) parsed.get("montos");
      if (amounts != null) {
        viewModel.accountItems.setValue(amounts);
        if (amounts.size() == 0) {
          viewModel.statusCode.setValue((byte) 1);
        } else {
          viewModel.statusCode.setValue((byte) 0);
        }
      }
      // This runs even when amounts is null, and it receives the same list and total posted above.
      new Thread(new AmountsUpdater(viewModel, amounts, total)).start();
      viewModel.savePage(pageText);
    } else if (code == 0) {
      // Reason 1 raises a session event. Reason 2 saves the page, posts an empty list, starts
      // ClearAmountsTask and sets statusCode to -2. Other reasons leave only refreshing cleared.
      byte reason = result.errorType;
      if (reason == 1) {
        viewModel.sessionResult.setValue(new ConsumableEvent());
      } else if (reason == 2) {
        viewModel.savePage(pageText);
        viewModel.accountItems.setValue(new ArrayList<>());
        new Thread(new ClearAmountsTask(viewModel)).start();
        viewModel.statusCode.setValue((byte) -2);
      }
    } else {
      viewModel.handleError(result, viewModel.hasRows);
    }
  }
  
  public interface EstadoHost {
  }
}
