/*
 * Shows a week schedule as six day columns, Monday to Saturday, set against a vertical list of
 * hours. onViewCreated binds the headers, date labels, indicators, time list and day columns, then
 * registers observers on the view models' live data. If the current career has changed, it resets
 * the view model, and it loads cycle names and periods from the local Ciclos table once per career
 * before selecting a cycle. setTimeRange fits the hour list and the column height to an hour
 * range. drawSlots clears the columns and fills them with cards from createSlotView, which sizes
 * and places each card by class minutes passed through dpToPx.
 */
package com.jalvivia.udege.ui.horario;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import agenda.AgendaDataObserver;
import agenda.AgendaStateObserver;
import app.data.StateObserver;
import app.database.BaseTable;
import app.database.CiclosTable;
import schedule.PeriodSlotsObserver;
import observers.LoadingObserver;
import logging.Logger;
import model.ClaseHorario;
import app.model.Course;
import app.schedule.events.ColorPanelLongClickListener;
import app.schedule.events.MultiDispatchListener;
import app.schedule.events.OpenMateriaClickListener;
import app.schedule.events.SwitchObserver;
import app.schedule.events.TimeAdapter;
import app.session.AppState;
import app.session.CoursePalette;
import app.ui.survey.CallbackObserver;
import app.ui.survey.ChangeCallback;
import app.ui.survey.FragmentRefreshObserver;
import app.ui.survey.FragmentReloadObserver;
import app.wiring.FragmentDispatcher;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.jalvivia.udege.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class WeekFragment extends HorarioFragment {

	// --- PROPERTIES -----------------------------------------------------------------------------

	// -- DATA --

	public static final int defaultSelection;

	// -- RESOURCES --

	public final int[] indicatorIds = {
			R.id.horario_lun_indicator, R.id.horario_mar_indicator, R.id.horario_mie_indicator,
			R.id.horario_jue_indicator, R.id.horario_vie_indicator, R.id.horario_sab_indicator},
			dayIds = {
					R.id.horario_lun, R.id.horario_mar, R.id.horario_mie,
					R.id.horario_jue, R.id.horario_vie, R.id.horario_sab},
			dateIds = {
					R.id.horario_lun_date, R.id.horario_mar_date, R.id.horario_mie_date,
					R.id.horario_jue_date, R.id.horario_vie_date, R.id.horario_sab_date},
			eventIds = {
					R.id.horario_lunes, R.id.horario_martes, R.id.horario_miercoles,
					R.id.horario_jueves, R.id.horario_viernes, R.id.horario_sabado};

	// -- UI: VIEWS --

	public List<ImageView> dayIndicators;
	public List<TextView> dayDates;
	public LinearLayout columnContainer;
	public RecyclerView timeList;
	public RelativeLayout timeIndicator;
	/**
	 * Holds one column per day, in eventIds order; drawSlots indexes it with the same d it uses
	 * for the day fields and for dayDates.
	 */
	public List<RelativeLayout> slotCells;

	public FrameLayout stateContainer;
	public ImageView stateIcon;
	public TextView stateHeadline, stateMessage;
	public LinearProgressIndicator updateProgress;

	// --- POJO -----------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		// Inflates without attaching, because the fragment manager attaches the returned view.
		return inflater.inflate(R.layout.horario_week_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle state) {
		super.onViewCreated(view, state);
		// Set the days in the headlines for the column view
		if (mainViewModel.landscape && !mainViewModel.multiWindow) {
			// Only landscape outside multi-window gets full day names, taken in order from
			// diasCompletos, which must hold at least six entries.
			List<TextView> weekdays = new ArrayList<>();
			for (byte d = 0; d < dayIds.length; d++) {
				TextView day = view.findViewById(dayIds[d]);
				weekdays.add(day);
			}
			String[] completeWorkDays = getResources().getStringArray(R.array.diasCompletos);
			for (byte w = 0; w < weekdays.size(); w++) {
				TextView weekday = weekdays.get(w);
				weekday.setText(completeWorkDays[w]);
			}
		}
		// Dates show "-" until drawSlots fills them for the current week.
		dayDates = new ArrayList<>();
		for (byte d = 0; d < dateIds.length; d++) {
			TextView day = view.findViewById(dateIds[d]);
			day.setText("-");
			dayDates.add(day);
		}
		// Initialize the indicators
		dayIndicators = new ArrayList<>();
		for (int indicatorId : indicatorIds) {
			ImageView indicator = view.findViewById(indicatorId);
			dayIndicators.add(indicator);
		}
		columnContainer = view.findViewById(R.id.horario_column_container);
		timeIndicator = view.findViewById(R.id.horario_time_indicator);
		// Draw the timelist for the column view
		timeList = view.findViewById(R.id.horario_recyclerView);
		timeList.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
		timeList.setLayoutManager(manager);
		// Needs both timeList and columnContainer, so it must stay after both are bound.
		setTimeRange(viewModel.startHour, viewModel.endHour);
		// | State items
		stateContainer = view.findViewById(R.id.horario_frameLayout);
		stateIcon = view.findViewById(R.id.state_icon);
		stateHeadline = view.findViewById(R.id.state_headline);
		stateMessage = view.findViewById(R.id.state_message);
		updateProgress = view.findViewById(R.id.fragment_update_progress);
		// | Initialize time slots
		slotCells = new ArrayList<>();
		for (int slotId : eventIds) {
			slotCells.add(view.findViewById(slotId));
		}

		// -- LISTENERS --

		viewModel.currentDayLive.observe(getViewLifecycleOwner(), new MultiDispatchListener(this, 0));
		viewModel.currentMinutesLive.observe(getViewLifecycleOwner(), new StateObserver(this, 2));
		// A dayOfWeek of -1 shows no indicator; any other value indexes the six indicators, 0 to
		// 5.
		if (viewModel.dayOfWeek != -1)
				dayIndicators.get(viewModel.dayOfWeek).setVisibility(View.VISIBLE);
		viewModel.statusCode.observe(getViewLifecycleOwner(), new ChangeCallback(this, 2));
		viewModel.refreshing.observe(getViewLifecycleOwner(), new AgendaDataObserver(this, 2));
		viewModel.scheduleRowsLive.observe(getViewLifecycleOwner(), new FragmentDispatcher(this, 4));
		viewModel.todayWithinPeriods.observe(getViewLifecycleOwner(), new AgendaStateObserver(this, 3));
		viewModel.showWeekDates.observe(getViewLifecycleOwner(), new LoadingObserver(this, 3));
		viewModel.showPeriod.observe(getViewLifecycleOwner(), new PeriodSlotsObserver(this, 2));
		viewModel.detailLive.observe(getViewLifecycleOwner(), new FragmentRefreshObserver(this, 2));
		viewModel.sessionResult.observe(getViewLifecycleOwner(), new FragmentReloadObserver(this, 2));
		viewModel.errorEvent.observe(getViewLifecycleOwner(), new SwitchObserver(this, 0));
		// Unlike the others, this observer is given the view model rather than the fragment.
		mainViewModel.networkAvailable.observe(getViewLifecycleOwner(), new CallbackObserver(viewModel, 1));

		// Another career chosen in the settings since: its schedule loads as on a first start.
		if (viewModel.careerId != AppState.currentCareer().id) {
			viewModel.careerId = AppState.currentCareer().id;
			viewModel.cyclesPending = true;
			viewModel.enabled = true;
			// Together with cyclesPending = true, these values make the block below reload cycles
			// immediately.
			viewModel.pageIndex = -1;
			viewModel.selectedCycle = 0;
			viewModel.cycleNames = new String[0];
			viewModel.cycles = new ArrayList<>();
		}
		// Load the cycles of the current career once
		if (viewModel.cyclesPending) {
			// Cleared before the query, so the load is not repeated on the next view creation even
			// if this one fails.
			viewModel.cyclesPending = false;
			BaseTable table = new CiclosTable(viewModel.getContext());
			long userId = AppState.instance.session.id;
			long careerId = AppState.currentCareer().id;
			// The map only bundles the two column lists, which are read straight back out below.
			HashMap<String, List<String>> map = new LinkedHashMap<>();
			List<String> cycles = new ArrayList<>();
			List<String> cyclePeriods = new ArrayList<>();
			Cursor cursor = table.getDatabase().query(
					"Ciclos", new String[] {"ciclo", "ciclop"}, "user_id =? AND carrera_id =?",
					new String[] {String.valueOf(userId), String.valueOf(careerId)}, null, null, null
			);
			if (cursor.moveToFirst()) {
				do {
					cycles.add(cursor.getString(0));
					// Index i of cycles and of cyclePeriods comes from the same row, which keeps
					// names and periods paired.
					cyclePeriods.add(cursor.getString(1));
				} while (cursor.moveToNext());
			}
			map.put("ciclos_list", cycles);
			map.put("ciclosP_list", cyclePeriods);
			cursor.close();
			List<String> cycleList = map.get("ciclos_list");
			// With no rows, the view model's cycleNames and cycles are left unchanged and no
			// cycle is selected.
			if (cycleList != null && cycleList.size() > 0) {
				viewModel.cycleNames = new String[cycleList.size()];
				for (byte c = 0; c < cycleList.size(); c++) {
					viewModel.cycleNames[c] = cycleList.get(c);
				}
				// cycles is the same list object as cyclePeriods, not a copy.
				viewModel.cycles = map.get("ciclosP_list");
				// Runs only after both cycleNames and cycles are set.
				viewModel.selectCycle(viewModel.selectedCycle, false);
			}
		}
	}

	@Override
	public String getScreenName() {
		return "WeekFragment";
	}

	/**
	 * Takes the hour labels from startHour to endHour inclusive out of the 12- or 24-hour array,
	 * so 7 and 21 give 15 labels, and sets the column height to (21 - 7) * 60 = 840 minutes
	 * through dpToPx. The array must hold at least endHour + 1 entries, or subList throws.
	 */
	public final void setTimeRange(int startHour, int endHour) {
		List<String> hours = Arrays.asList(getResources().getStringArray(AppState.instance.timeFormat ?
				R.array.time_format_12 : R.array.time_format_24
		)).subList(startHour, endHour + 1);
		// The adapter to draw the time items
		TimeAdapter timeAdapter = new TimeAdapter(
				new ArrayList<>(hours),
				AppState.instance.timeFormat
		);
		// Each call replaces the previous adapter with a new one.
		timeList.setAdapter(timeAdapter);
		// Draw the Column Container to fit the given time range
		columnContainer.getLayoutParams().height = viewModel.dpToPx((endHour - startHour) * 60);
		// The time indicator follows the range shown.
		updateRunnable.startHour = startHour;
		updateRunnable.endHour = endHour;
	}

	/**
	 * Puts one card per class into the day columns: the classes held on this week's dates, with the
	 * dates in the headers, or else the classes of the selected period.
	 */
	public final void drawSlots(boolean currentWeek) {
		// Removes the existing cards first so a redraw does not stack duplicates.
		for (RelativeLayout cell : slotCells) {
			cell.removeAllViews();
		}
		for (byte d = 0; d < dayDates.size(); d++) {
			// dayLabels needs one entry per date label, indexed by d.
			dayDates.get(d).setText(currentWeek ? viewModel.dayLabels.get(d) : "-");
		}
		for (Course course : viewModel.scheduleEntries) {
			for (ClaseHorario time : course.entries) {
				for (byte d = 0; d < slotCells.size(); d++) {
					// Fields 6 to 11 hold the days Monday to Saturday, "-" when there is no class.
					String day = time.getField((byte) (6 + d));
					if (day == null || day.equals("-")) continue;
					// In the current week a class shows on day d only if isDayInRange accepts it
					// for that day; otherwise it shows wherever isInCurrentPeriod accepts it.
					if (currentWeek ? !viewModel.isDayInRange(time, d) : !viewModel.isInCurrentPeriod(time)) continue;
					View slot = createSlotView(course, time);
					// A null result means the time range was malformed, and the class is skipped
					// for that day.
					if (slot != null) slotCells.get(d).addView(slot);
				}
			}
		}
	}

	/**
	 * Field 5 is the class range as "start-end": its length in minutes sets the card height, and
	 * the minutes from viewModel.startTime to the class start set the top margin. For example, if
	 * countMinutes gives 120 up to the start and 90 for the class, the card sits dpToPx(120) down
	 * and is dpToPx(90) tall.
	 */
	public final View createSlotView(Course course, ClaseHorario time) {
		String timeRange = time.getField((byte) 5);
		String startTime, endTime;
		try {
			// A null range, or one without "-", throws here, because split leaves a single element
			// and index 1 is missing, and the catch then returns null.
			String[] timeArray = timeRange.split("-");
			startTime = timeArray[0];
			endTime = timeArray[1];
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(e);
			return null;
		}
		int minutes = viewModel.countMinutes(timeRange);
		int height = viewModel.dpToPx(minutes);
		RelativeLayout.LayoutParams slotParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height
		);
		int topMargin = 0;
		// When the start matches startTime as text, countMinutes is skipped and the margin stays
		// 0.
		if (!startTime.equals(viewModel.startTime)) {
			topMargin = viewModel.dpToPx(viewModel.countMinutes(viewModel.startTime + "-" + startTime));
		}
		slotParams.setMargins(0, topMargin, 0, 0);
		RelativeLayout slotView = new RelativeLayout(columnContainer.getContext());
		slotView.setLayoutParams(slotParams);
		// Set the background to represent the course scheme
		// | Basic parameters
		int cardBackground = course.getColor(columnContainer.getContext());
		int textColor = course.getTextColor();
		// | Initialize the background
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		int rectangleRadius = viewModel.dpToPx(2);
		// The eight values are the x and y radius of each of the four corners, all 2 dp.
		shape.setCornerRadii(new float[] {
				rectangleRadius, rectangleRadius,
				rectangleRadius, rectangleRadius,
				rectangleRadius, rectangleRadius,
				rectangleRadius, rectangleRadius
		});
		// | Build background
		shape.setColor(cardBackground);
		slotView.setBackground(shape);
		ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		// The ripple style follows the text color: cards with lightText get the light ripple, and
		// all other cards get the dark one.
		Context context = new ContextThemeWrapper(columnContainer.getContext(), textColor == CoursePalette.lightText ? R.style.Base_LightRipple : R.style.Base_DarkRipple);
		TextView slotText = new TextView(context);
		slotText.setLayoutParams(fill);
		int paddingLevel = viewModel.dpToPx(3);
		slotText.setPadding(paddingLevel, paddingLevel, paddingLevel, paddingLevel);
		slotText.setText(course.getValue((byte) 2));
		// Short slots, and every slot outside the tablet column layout, may scroll the name in one line
		if (!mainViewModel.landscape || mainViewModel.multiWindow || minutes < 71) {
			if (AppState.instance.titleMarquee || minutes < 71) {
				slotText.setSingleLine(true);
				slotText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// A limit of -1 repeats the marquee forever, and setSelected(true) makes it start
				// moving.
				slotText.setMarqueeRepeatLimit(-1);
				slotText.setSelected(true);
			}
		}
		slotText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		slotText.setTextColor(textColor);
		slotText.setGravity(Gravity.CENTER);
		// The clickable text fills the whole card, so it receives the taps and shows the ripple.
		slotText.setBackgroundResource(viewModel.selectableBackground);
		slotText.setClickable(true);
		slotText.setHapticFeedbackEnabled(true);
		slotText.setOnClickListener(new OpenMateriaClickListener(this, course));
		slotText.setOnLongClickListener(new ColorPanelLongClickListener(this, course));
		slotView.addView(slotText);
		// Only slots of at least 45 minutes show the extra details at the top and bottom
		if (minutes >= 45) {
			// Cards of 45 minutes or more add fields 12 and 13 of the class as small centered
			// labels, 5 dp from the top and 5 dp from the bottom.
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
			);
			itemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			itemParams.setMargins(0, viewModel.dpToPx(5), 0, 0);
			TextView topItem = new TextView(columnContainer.getContext());
			topItem.setLayoutParams(itemParams);
			topItem.setText(time.getField((byte) 12));
			topItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			topItem.setTextColor(textColor);

			// A new params object is needed because topItem keeps the first one along with its top
			// rule.
			itemParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
			);
			itemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			itemParams.setMargins(0, 0, 0, viewModel.dpToPx(5));

			TextView bottomItem = new TextView(columnContainer.getContext());
			bottomItem.setLayoutParams(itemParams);
			bottomItem.setText(time.getField((byte) 13));
			bottomItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			bottomItem.setTextColor(textColor);

			slotView.addView(topItem);
			slotView.addView(bottomItem);
		}
		return slotView;
	}

	static {
		// defaultSelection is final and is set only here, to 0.
		defaultSelection = 0;
	}

}
