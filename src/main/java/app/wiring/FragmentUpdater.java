/*
 * Handles three LiveData updates, chosen by kind. Kind 1 drives the grades screen state panel from
 * a byte status code. Kind 3 rebuilds a course's schedule cards from a list of date periods. Any
 * other kind switches the registration web view between an offline panel and a generated frameset.
 * The web branch reads and writes the view model's active flag, so the frameset loads only once
 * per activation.
 */
package app.wiring;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Observer;

import logging.Logger;
import model.ClaseHorario;
import app.session.AppState;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.boleta.BoletaFragment;
import com.jalvivia.udege.ui.horario.MateriaFragment;
import com.jalvivia.udege.ui.registro.ScriptViewModel;
import com.jalvivia.udege.ui.registro.SfpregwFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Observer whose behaviour depends on kind:
 * onChanged() updates a different fragment per kind, so target must match the type that kind's
 * branch casts to.
 */
public final class FragmentUpdater
implements Observer<Object> {

  // Selects which fragment this observer updates.
  public final int kind;
  public final Object target;

  public FragmentUpdater(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onChanged(Object value) {
    switch (kind) {
      default:
        SfpregwFragment sfpregwFragment = (SfpregwFragment) target;
        boolean isConnected = (Boolean) value;
        // The offline panel shows only while web mode is active and the connection is down. When
        // web mode is inactive, the panel is hidden and the web view stays visible, whatever the
        // connection state.
        boolean showConnectionStatus = sfpregwFragment.webViewModel.active && !isConnected;
        if (showConnectionStatus) {
          Drawable drawable = AppCompatResources.getDrawable(
            sfpregwFragment.requireContext(),
            R.drawable.alert_vector
          );
          sfpregwFragment.stateIcon.setImageDrawable(drawable);
          sfpregwFragment.stateHeadline.setText(sfpregwFragment.getString(R.string.web_mode_offline_headline));
          sfpregwFragment.stateMessage.setText(sfpregwFragment.getString(R.string.web_mode_offline_message));
        }
        sfpregwFragment.stateLayout.setVisibility(showConnectionStatus ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the web view's layout space while the offline panel
        // covers it.
        sfpregwFragment.webView.setVisibility(showConnectionStatus ? View.INVISIBLE : View.VISIBLE);
        ScriptViewModel viewModel = sfpregwFragment.webViewModel;
        if (!viewModel.active || !isConnected) {
          return;
        }
        // For a pidm of 123 and a career name of INCO, the redirect path is
        // /wal/sfpregw.inicio?pidmp=123&majrp=INCO.
        String pidm = String.valueOf(AppState.instance.session.pidm);
        String careerCode = AppState.currentCareerName();
        String redirectUrl = "/wal/sfpregw.inicio?pidmp=" + pidm + "&majrp=" + careerCode;
        String frameSource;
        try {
          StringBuilder htmlBuilder = new StringBuilder();
          InputStream inputStream = viewModel.getBaseContext().getAssets().open("web/frameset.html");
          // The asset is read as ISO-8859-1, matching the encoding name passed to
          // loadDataWithBaseURL below. readLine drops line endings, so each line gets a newline
          // added back.
          BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1));
          String line;
          while ((line = reader.readLine()) != null) {
            htmlBuilder.append(line).append("\n");
          }
          reader.close();
          // The path is spliced in by text replacement of the placeholder content_src. Every
          // occurrence in the asset is replaced.
          frameSource = htmlBuilder.toString().replace("content_src", redirectUrl);
        } catch (IOException ex) {
          ex.printStackTrace();
          Logger.logError(ex);
          // If the asset cannot be read, an empty document is loaded and active is still cleared
          // below, so the frameset is not retried on the next update.
          frameSource = "";
        }
        sfpregwFragment.webView.loadDataWithBaseURL(
          "http://siiauescolar.ixtavel.udg.mx/wus/",
          frameSource,
          "text/html",
          "ISO_8859_1",
          null
        );
        // The start page that the home button goes back to.
        viewModel.url = "http://siiauescolar.ixtavel.udg.mx" + redirectUrl;
        // Clearing active makes later connectivity updates skip the reload until something sets
        // active again.
        viewModel.active = false;
        return;
      case 1:
        BoletaFragment boletaFragment = (BoletaFragment) target;
        // value must be a boxed Byte. Codes 1, -1, -2 and -3 pick the empty, offline,
        // pending-surveys and connection-error panels. Any other code, such as 0, hides the panel.
        // Every branch returns, so control never falls into case 3.
        switch ((byte) value) {
          default:
            boletaFragment.stateLayout.setVisibility(View.GONE);
            return;
          case 1:
            boletaFragment.showState(
              R.drawable.info_vector,
              boletaFragment.getString(R.string.boleta_state_empty_headline),
              boletaFragment.getString(R.string.boleta_state_empty_message)
            );
            return;
          case -1:
            boletaFragment.showState(
              R.drawable.offline_vector,
              boletaFragment.getString(R.string.state_offline_headline),
              boletaFragment.getString(R.string.state_offline_mssg)
            );
            return;
          case -2:
            boletaFragment.showState(
              R.drawable.surveys_pending_vector,
              boletaFragment.getString(R.string.state_pending_surveys),
              boletaFragment.getString(R.string.state_pending_surveys_boleta)
            );
            return;
          case -3:
            boletaFragment.showState(
              R.drawable.stop_vector,
              boletaFragment.getString(R.string.state_error_connection_headline),
              boletaFragment.viewModel.errorMessage
            );
            return;
        }
      case 3:
        MateriaFragment materiaFragment = (MateriaFragment) target;
        // Each period holds a start and an end as integers in the compact date format, at index 0
        // and index 1.
        List<Integer[]> periodos = (List<Integer[]>) value;
        // The cards are rebuilt from scratch on each update, so the old ones are removed first.
        materiaFragment.horariosLayout.removeAllViews();
        byte dayIndex;
        for (Integer[] periodo : periodos) {
          LayoutInflater inflater = LayoutInflater.from(materiaFragment.horariosLayout.getContext());
          View cardView = inflater.inflate(R.layout.materia_periodo_card, null);
          TextView dateText = cardView.findViewById(R.id.horario_periodo);
          String startDate;
          SimpleDateFormat compactFormat = materiaFragment.materiaViewModel.compactDateFormat;
          DateFormat longFormat = materiaFragment.materiaViewModel.longDateFormat;
          try {
            // Equal start and end values show a single date. Otherwise the text is start - end,
            // both in the long format. Any parse error turns the label into a dash.
            if (!periodo[0].equals(periodo[1])) {
              Date startDateObj = compactFormat.parse(String.valueOf(periodo[0]));
              Date endDateObj = compactFormat.parse(String.valueOf(periodo[1]));
              startDate = longFormat.format(startDateObj.getTime())
                + " - "
                + longFormat.format(endDateObj.getTime());
            } else {
              Date singleDateObj = compactFormat.parse(String.valueOf(periodo[0]));
              startDate = longFormat.format(singleDateObj.getTime());
            }
          } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logError(ex);
            startDate = "-";
          }
          dateText.setText(startDate);
          // The card is attached before it is filled. It is hidden afterwards if no entry matched.
          materiaFragment.horariosLayout.addView(cardView);
          LinearLayout horariosContainer = cardView.findViewById(R.id.materia_horarios);
          // Index of the last day that got a header; -1 while the card has no entries.
          byte previousDayCode = -1;
          // Days form the outer loop and entries the inner one, so items come out grouped by day
          // in the order of dayNames. The previous-day check below relies on this grouping.
          for (dayIndex = 0; dayIndex < materiaFragment.materiaViewModel.dayNames.length; dayIndex++) {
            for (ClaseHorario clase : materiaFragment.mainViewModel.selectedCourse.entries) {
                String dayName = clase.getField(materiaFragment.materiaViewModel.dayCodes[dayIndex]);
                boolean matchesDay = dayName.equals(materiaFragment.materiaViewModel.dayNames[dayIndex]);
                if (!matchesDay)
                  continue;
                byte fechaInicioIndex = (byte) 17;
                Object fechaInicioValue = clase.getInteger(fechaInicioIndex);
                Object expectedInicio = periodo[0];
                boolean startDateMatches = fechaInicioValue.equals(expectedInicio);
                byte fechaFinIndex = (byte) 18;
                Object fechaFinValue = clase.getInteger(fechaFinIndex);
                Object expectedFin = periodo[1];
                boolean endDateMatches = fechaFinValue.equals(expectedFin);
                // An entry belongs to this card only if it meets the day test and its integers at
                // 17 and 18 equal the period's start and end exactly.
                matchesDay = startDateMatches && endDateMatches;
                if (!matchesDay)
                  continue;

                inflater = LayoutInflater.from(materiaFragment.horariosLayout.getContext());
                View horarioItemView = inflater.inflate(R.layout.materia_horario_item, null);
                // The first item of a day gets the full day name as its header. Later items on the
                // same day drop the top divider so they join the group above.
                if (previousDayCode == dayIndex) {
                  horarioItemView.findViewById(R.id.horario_top_div).setVisibility(View.GONE);
                } else {
                  previousDayCode = dayIndex;
                  TextView dayNameText = horarioItemView.findViewById(R.id.horario_dia);
                  dayNameText.setText(materiaFragment.materiaViewModel.fullDayNames[dayIndex]);
                }
                String timeStr = clase.getField((byte) 5);
                // A time of "-" is shown as is. Otherwise the text is split on "-" into a start
                // part and an end part.
                if (!timeStr.equals("-")) {
                  StringBuilder timeBuilder = new StringBuilder();
                  String[] timeParts = timeStr.split("-");
                  // In 12-hour mode each part is parsed and reformatted. timeStr is assigned only
                  // after both parts succeed, so a parse failure leaves the raw text in place.
                  if (AppState.instance.timeFormat) {
                    try {
                      Date startTime = materiaFragment.materiaViewModel.timeFormat.parse(timeParts[0]);
                      if (startTime != null) {
                        timeBuilder.append(materiaFragment.materiaViewModel.hour12Format.format(startTime));
                      }
                      timeBuilder.append(" - ");
                      Date endTime = materiaFragment.materiaViewModel.timeFormat.parse(timeParts[1]);
                      if (endTime != null) {
                        timeBuilder.append(materiaFragment.materiaViewModel.hour12Format.format(endTime));
                      }
                      timeStr = timeBuilder.toString();
                    } catch (ParseException ex) {
                      ex.printStackTrace();
                      Logger.logError(ex);
                    }
                  } else {
                    // In 24-hour mode a colon goes after the first two digits, so 0700-0855
                    // becomes 07:00 - 08:55. This branch assumes each part has at least two
                    // characters.
                    timeStr = timeBuilder.append(timeParts[0].substring(0, 2))
                      .append(":")
                      .append(timeParts[0].substring(2))
                      .append(" - ")
                      .append(timeParts[1].substring(0, 2))
                      .append(":")
                      .append(timeParts[1].substring(2))
                      .toString();
                  }
                }
                TextView timeText = horarioItemView.findViewById(R.id.horario_horario);
                timeText.setText(timeStr);
                String location = clase.getField((byte) 12) + " - " + clase.getField((byte) 13);
                TextView locationText = horarioItemView.findViewById(R.id.horario_lugar);
                locationText.setText(location);
                LinearLayout professorsContainer = horarioItemView.findViewById(R.id.horario_profesores);
                // Each name in the entry's groups becomes its own full-width, right-aligned line
                // under the item.
                for (String professorName : clase.groups) {
                  TextView professorText = new TextView(materiaFragment.horariosLayout.getContext());
                  professorText.setLayoutParams(
                    new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.MATCH_PARENT,
                      LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                  );
                  professorText.setGravity(Gravity.END);
                  professorText.setText(professorName);
                  professorsContainer.addView(professorText);
                }
                horariosContainer.addView(horarioItemView);
            }
          }
          // previousDayCode is still -1 only when no entry matched any day for this period, so
          // empty periods leave no visible card.
          if (previousDayCode == -1) {
            cardView.setVisibility(View.GONE);
          }
        }
        return;
    }
  }
}
