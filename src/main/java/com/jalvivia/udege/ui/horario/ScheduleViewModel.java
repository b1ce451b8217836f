/*
 * Keeps the state of a weekly class-schedule screen and loads it from local tables or from the
 * network. fetchSchedule and fetchCycle start a HorarioTask on the thread pool once pending sync
 * is retried and the login validates, and this object receives the task's results. selectCycle and
 * loadClassSchedule read a cycle's stored courses and post the header and last-update text. They
 * then call updateTimeRange to set the visible hours and updatePeriods to rebuild period labels,
 * ranges and view flags. dayKeys, built in the constructor for Monday to Saturday, are the
 * yyyyMMdd integers that the period checks compare against, and because most LiveData here is
 * written with setValue these methods must run on the main thread.
 */
package com.jalvivia.udege.ui.horario;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvivia.udege.R;

import app.ui.BaseViewModel;

import common.Helpers;
import common.TimeStrings;

import app.database.ClasesTable;
import app.database.CustomTable;
import app.database.PeriodsTable;
import app.database.TimestampsTable;

import events.ConsumableEvent;

import logging.Logger;

import model.ClaseHorario;
import app.model.Course;

import prefs.UserPreferences;

import app.session.AppState;
import app.session.SyncManager;

import sgp.HorarioTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the schedule screen state: the Monday-to-Saturday week on display, the visible hour range
 * and the list of periods. It is also the listener that receives HorarioTask results.
 */
public class ScheduleViewModel extends BaseViewModel implements HorarioTask.ScheduleListener {

    /**
     * dpToPx converts with these metrics; no method in this class assigns them, so they have to be
     * set before the first dpToPx call.
     */
    public DisplayMetrics displayMetrics;
    public int columnWidth;
    /**
     * Minutes per time-range string, filled by countMinutes; entries are never removed.
     */
    public Map<String, Integer> cache = new LinkedHashMap<>();
    /**
     * Pixel value per dp value, filled by dpToPx.
     */
    public HashMap<Integer, Integer> dpCache = new LinkedHashMap<>();
    public final DateFormat dateKeyFormat;
    public final DateFormat dayLabelFormat;
    /**
     * dayLabels ("d/M") and dayKeys (yyyyMMdd as an int) hold the six days from Monday to Saturday
     * at matching indexes, both filled by buildWeekDays.
     */
    public List<String> dayLabels = new ArrayList<>();
    public List<Integer> dayKeys = new ArrayList<>();
    public MutableLiveData<Byte> currentDayLive = new MutableLiveData<>();
    public MutableLiveData<Integer> currentMinutesLive = new MutableLiveData<>();
    public byte dayOfWeek;
    /**
     * pageIndex and selectedIndex start at -1, meaning nothing is chosen yet; selectCycle sets
     * pageIndex to the chosen cycle.
     */
    public int pageIndex = -1;
    public int selectedIndex = -1;
    /** Resource id of the theme's selectable background, set by HorarioFragment. */
    public int selectableBackground;
    /**
     * startTime is the HHmm text of startHour. Together with endHour it gives the visible hour
     * range, defaulting to 07:00 through 22:00, and updateTimeRange restores these defaults when
     * no class time is usable.
     */
    public String startTime = "0700";
    public int startHour = 7;
    public int endHour = 22;
    public MutableLiveData<String> statusText = new MutableLiveData<>();
    /**
     * fetchCycle and loadClassSchedule read cycleNames and cycles with the same index, so both
     * must list the cycles in one order.
     */
    public String[] cycleNames = new String[0];
    public List<String> cycles = new ArrayList<>();
    /**
     * selectedCycle is the index last passed to selectCycle. periodIndex indexes periodRanges and
     * periodLabels, and updatePeriods resets it to 0.
     */
    public int selectedCycle = 0;
    public int periodIndex = 0;
    /** True when a period other than the current week is shown (FragmentRefreshObserver). */
    public boolean showingPeriod = false;
    public List<Course> scheduleEntries = new ArrayList<>();
    public MutableLiveData<Boolean> showPeriod = new MutableLiveData<>();
    public MutableLiveData<Boolean> showWeekDates = new MutableLiveData<>();
    /**
     * updatePeriods replaces periodLabels and periodRanges together.
     */
    public String[] periodLabels = new String[0];
    public List<Integer[]> periodRanges = new ArrayList<>();
    public MutableLiveData<Boolean> hasPeriods = new MutableLiveData<>();
    public MutableLiveData<ConsumableEvent> scheduleRowsLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> todayWithinPeriods = new MutableLiveData<>();
    public MutableLiveData<ConsumableEvent> gridLive = new MutableLiveData<>();
    public MutableLiveData<ConsumableEvent> detailLive = new MutableLiveData<>();
    public boolean scheduleDurationsAreValid = true;
    public boolean isSelected = true;
    public boolean cyclesPending = true;
    /** The career this schedule is of; another one chosen in the settings loads its own. */
    public long careerId = AppState.currentCareer().id;
    public boolean enabled = true;
    public boolean visible = true;
    public MutableLiveData<Integer> messages = new MutableLiveData<>();
    public MutableLiveData<Boolean> toolbarVisible = new MutableLiveData<>();
    public final Locale locale = new Locale("ES", "MX");

    public static class Factory implements ViewModelProvider.Factory {
        public final Application application;

        public Factory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> cls) {
            return (T) new ScheduleViewModel(application);
        }
    }

    public ScheduleViewModel(Application application) {
        super(application);
        // Both formatters use the es-MX locale. dateKeyFormat output is parsed as an int, which
        // orders dates correctly because the pattern runs from year down to day.
        this.dateKeyFormat = new SimpleDateFormat("yyyyMMdd", this.locale);
        this.dayLabelFormat = new SimpleDateFormat("d/M", this.locale);
        // The header starts as the bare title; loadClassSchedule later appends the cycle name.
        messageEvent.setValue("Horario");
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday as 1 and Monday as 2, so after subtracting 2 Monday is 0,
        // Saturday is 5 and Sunday is -1.
        this.dayOfWeek = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 2);
        // buildWeekDays moves this Calendar across the week, so dayOfWeek has to be read before
        // this call.
        buildWeekDays(calendar);
    }

    // Rebuilds the period list, adding the current week in front when needed
    public final void updatePeriods(String[] periodArr, List<Integer[]> intervals) {
        // periodRanges holds [first, last] pairs of yyyyMMdd integers and periodLabels holds the
        // matching names. When the current week is prepended, both shift by one together, so one
        // index picks the same period in each. periodIndex goes back to the first entry.
        boolean addedCurrentWeek = false;
        this.periodIndex = 0;
        // A null intervals argument keeps the ranges already held.
        if (intervals != null) {
            this.periodRanges.clear();
            this.periodRanges.addAll(intervals);
        }
        // With more than one named period, periodRanges must not be empty here, or get() throws.
        if (periodArr != null && periodArr.length > 1) {
            // Today as a yyyyMMdd integer, so <= and < compare whole dates.
            int now = Integer.parseInt(this.dateKeyFormat.format(new Date()));
            int last = this.periodRanges.get(this.periodRanges.size() - 1)[1];
            boolean withinPeriods = now <= last;
            // If today is before the first period, it still counts as within only when that period
            // starts on one of this week's six days. Example: the first period begins on this
            // week's Thursday and today is Tuesday; Thursday's key is in dayKeys, so withinPeriods
            // stays true.
            if (withinPeriods && now < this.periodRanges.get(0)[0]) {
                Iterator<Integer> it = this.dayKeys.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        withinPeriods = false;
                        break;
                    }
                    if (it.next().intValue() == this.periodRanges.get(0)[0]) {
                        withinPeriods = true;
                        break;
                    }
                }
            }

            if (withinPeriods) {
                String[] result = new String[periodArr.length + 1];
                this.periodLabels = result;
                result[0] = "Esta semana";
                // The prepended range runs from this week's Monday key to its Saturday key.
                this.periodRanges.add(0, new Integer[]{this.dayKeys.get(0), this.dayKeys.get(this.dayKeys.size() - 1)});
                System.arraycopy(periodArr, 0, this.periodLabels, 1, periodArr.length);
            } else {
                this.periodLabels = periodArr;
            }

            // In this branch hasPeriods is always true and todayWithinPeriods mirrors withinPeriods. The two
            // week flags below always get opposite values.
            this.hasPeriods.setValue(Boolean.TRUE);
            this.todayWithinPeriods.setValue(withinPeriods);

            if (withinPeriods) {
                this.showPeriod.setValue(Boolean.FALSE);
                this.showWeekDates.setValue(Boolean.TRUE);
            } else {
                this.showWeekDates.setValue(Boolean.FALSE);
                this.showPeriod.setValue(Boolean.TRUE);
            }

        } else if (this.periodRanges.size() > 0) {
            int now = Integer.parseInt(this.dateKeyFormat.format(new Date()));
            int last = this.periodRanges.get(this.periodRanges.size() - 1)[1];
            boolean withinPeriods = now <= last;

            if (withinPeriods) {
                boolean firstInside = false;
                // Checks whether the first period starts on this week's Tuesday through Saturday;
                // index 0, Monday, is skipped. The fixed bound of 6 relies on buildWeekDays having
                // filled six days.
                for (int i = 0; i < 6; i++) {
                    if (this.dayKeys.get(i).intValue() == this.periodRanges.get(0)[0] && i != 0) {
                        firstInside = true;
                        break;
                    }
                }
                // Before the first period, today counts as within only when that period starts
                // later in this week.
                if (now < this.periodRanges.get(0)[0]) {
                    withinPeriods = firstInside;
                }

                boolean lastInside = false;
                // Checks whether the last period ends on this week's Monday through Friday; index
                // 5, Saturday, is skipped.
                for (int i = 0; i < 6; i++) {
                    if (this.dayKeys.get(i).intValue() == this.periodRanges.get(this.periodRanges.size() - 1)[1] && i != 5) {
                        lastInside = true;
                        break;
                    }
                }

                // The current week is prepended only when there are names to shift. hasPeriods
                // then reports whether that happened, while todayWithinPeriods still follows withinPeriods.
                if ((firstInside || lastInside) && periodArr != null) {
                    String[] result = new String[periodArr.length + 1];
                    this.periodLabels = result;
                    result[0] = "Esta semana";
                    this.periodRanges.add(0, new Integer[]{this.dayKeys.get(0), this.dayKeys.get(this.dayKeys.size() - 1)});
                    System.arraycopy(periodArr, 0, this.periodLabels, 1, periodArr.length);
                    addedCurrentWeek = true;
                }
            }

            this.hasPeriods.setValue(addedCurrentWeek);
            this.todayWithinPeriods.setValue(withinPeriods);

            if (withinPeriods) {
                this.showPeriod.setValue(Boolean.FALSE);
                this.showWeekDates.setValue(Boolean.TRUE);
            } else {
                this.showWeekDates.setValue(Boolean.FALSE);
                this.showPeriod.setValue(Boolean.TRUE);
            }

        } else {
            // With no ranges at all, every flag reports no periods and the period view is shown.
            this.hasPeriods.setValue(Boolean.FALSE);
            this.todayWithinPeriods.setValue(Boolean.FALSE);
            this.showWeekDates.setValue(Boolean.FALSE);
            this.showPeriod.setValue(Boolean.TRUE);
        }
        // Redraws (detailLive) keep the mode just shown: the week's dates or a period.
        this.showingPeriod = !this.showWeekDates.getValue();
    }

    // Counts the minutes of a time range, caching the result per string
    public int countMinutes(String timeRange) {
        // Each distinct string is computed once and then served from the cache.
        Integer duration = this.cache.get(timeRange);
        if (duration == null) {
            // Expects a two-digit start hour at the front, two-digit start minutes just before the
            // '-', a two-digit end hour just after it, and end minutes in the last two characters.
            // Both '0730-0915' and '07:30-09:15' parse this way.
            byte hourStart = Byte.parseByte(timeRange.substring(0, 2));
            byte minStart = Byte.parseByte(timeRange.substring(timeRange.indexOf("-") - 2, timeRange.indexOf("-")));
            byte hourEnd = Byte.parseByte(timeRange.substring(timeRange.indexOf("-") + 1, timeRange.indexOf("-") + 3));
            byte minEnd = Byte.parseByte(timeRange.substring(timeRange.length() - 2));

            int totalMinutes = 0;
            // Each hour before the end hour adds the minutes from minStart to 59, after which
            // minStart drops to 0; the end hour's own minutes are added afterwards. For
            // '0730-0915', hour 7 adds 30 and hour 8 adds 60, then minutes 0 to 14 add 15, giving
            // 105.
            for (byte h = hourStart; h < hourEnd; h = (byte) (h + 1)) {
                int minutes = 0;
                for (byte m = minStart; m <= 59; m = (byte) (m + 1)) {
                    minutes = (byte) (minutes + 1);
                }
                totalMinutes += minutes;
                minStart = 0;
            }
            // When start and end share an hour, the loop above does not run and minStart is kept,
            // so '0710-0750' counts minutes 10 to 49, giving 40.
            if (hourStart != hourEnd) {
                minStart = 0;
            }
            int remainingMinutes = 0;
            for (byte m = minStart; m < minEnd; m = (byte) (m + 1)) {
                remainingMinutes = (byte) (remainingMinutes + 1);
            }
            duration = totalMinutes + remainingMinutes;
            this.cache.put(timeRange, duration);
        }
        return duration;
    }

    /**
     * Starts a HorarioTask only after pending sync is retried and the login validates.
     * refreshing reports whether the task was started, not whether it succeeded.
     */
    public void fetchSchedule() {
        Map<String, Object> params = new LinkedHashMap<>();
        // The request parameters are the session's pidm and the current career name.
        params.put("pidmp", AppState.instance.session.pidm);
        params.put("majrp", AppState.currentCareerName());
        CustomTable customTable = new CustomTable(getContext());
        boolean success = false;
        long userId = AppState.instance.session.id;
        SyncManager syncManager = SyncManager.instance;
        // retryPendingSync runs before validateLogin on every attempt, even when the login then
        // fails and no task starts.
        syncManager.retryPendingSync();
        if (syncManager.validateLogin()) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new HorarioTask(this, params, customTable, userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            success = true;
        }
        refreshing.setValue(success);
    }

    /**
     * cycleIndex selects both the cycle and its name, so cycles and cycleNames must stay in
     * step. An out-of-range index throws before any request starts.
     */
    public void fetchCycle(int cycleIndex) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pidmP", AppState.instance.session.pidm);
        // The cycle request uses keys cased differently from fetchSchedule, and adds the chosen
        // cycle and a fixed encaP value.
        params.put("cicloP", this.cycles.get(cycleIndex));
        params.put("majrP", AppState.currentCareerName());
        params.put("encaP", "0");
        CustomTable customTable = new CustomTable(getContext());
        long userId = AppState.instance.session.id;
        String cycleName = this.cycleNames[cycleIndex];
        boolean success = false;
        SyncManager syncManager = SyncManager.instance;
        syncManager.retryPendingSync();
        if (syncManager.validateLogin()) {
            // The cycle's name and index go with the task, so its result can be tied to this
            // cycle.
            new HorarioTask(this, params, customTable, userId, cycleName, cycleIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            success = true;
        }
        refreshing.setValue(success);
    }

    /**
     * True when the i-th displayed day falls between the class's values under 17 and 18, with both
     * ends included; i must be 0 to 5 because dayKeys holds six days.
     */
    public boolean isDayInRange(ClaseHorario claseHorario, int i) {
        return this.dayKeys.get(i).intValue() >= claseHorario.getInteger((byte) 17).intValue() && this.dayKeys.get(i).intValue() <= claseHorario.getInteger((byte) 18).intValue();
    }

    /**
     * Example: a class running across the whole selected period gives true, but one that starts
     * after the period's first day gives false, even though the two overlap.
     */
    public boolean isInCurrentPeriod(ClaseHorario claseHorario) {
        try {
            // True when the class's values under 17 and 18 enclose the selected period. Any
            // failure, such as periodIndex past the end of periodRanges or a missing value, yields
            // false.
            return claseHorario.getInteger((byte) 17).intValue() <= this.periodRanges.get(this.periodIndex)[0].intValue() &&
                    claseHorario.getInteger((byte) 18).intValue() >= this.periodRanges.get(this.periodIndex)[1].intValue();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * applyDimension returns a float that the cast truncates, so 10 dp at density 2.625 gives
     * 26.25 and then 26 px; the result is stored per dp value.
     */
    public int dpToPx(int dpValue) {
        Integer cachedPixelValue = this.dpCache.get(dpValue);
        Integer pixelValue;
        if (cachedPixelValue == null) {
            pixelValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, this.displayMetrics);
            this.dpCache.put(dpValue, pixelValue);
        } else {
            pixelValue = cachedPixelValue;
        }
        return pixelValue;
    }

    /** Shows cycle i from the database; false when nothing of it is stored. */
    public boolean selectCycle(int i, boolean dataChanged) {
        this.selectedCycle = i;
        // pageIndex follows the chosen cycle before the data is loaded, so it changes even when
        // loading returns false.
        this.pageIndex = i;
        return loadClassSchedule(i, dataChanged);
    }

    /**
     * Reads the stored courses of cycle i for the session and current career. On success it
     * updates the header, the last-update text, the visible hours and the periods, in that order.
     */
    public boolean loadClassSchedule(int i, boolean dataChanged) {
        try {
            ClasesTable classesTable = new ClasesTable(getContext());
            AppState appState = AppState.instance;
            List<Course> courses = classesTable.query(appState.session.id, AppState.currentCareerName(), this.cycleNames[i]);
            // With dataChanged set and no stored courses, nothing is touched and false is
            // returned, so the screen keeps what it showed. Without dataChanged, the header and
            // status still update for an empty cycle, yet the result is false.
            if (!dataChanged || courses.size() != 0) {
                this.messageEvent.setValue("Horario " + this.cycleNames[i]);
                String lastUpdated = new TimestampsTable(getContext()).getTimestamp(appState.session.id, AppState.currentCareer().id, this.cycleNames[i]);
                // An empty timestamp means none is stored and is shown as is. Otherwise, when
                // appState.timeFormat is set, it is first turned into 12-hour time, and then its
                // date part is made relative.
                if (!lastUpdated.isEmpty()) {
                    if (appState.timeFormat) {
                        lastUpdated = formatTimestamp(lastUpdated);
                    }
                    lastUpdated = formatRelativeDate(lastUpdated);
                }
                this.statusText.setValue(lastUpdated);
                if (courses.size() > 0) {
                    // scheduleEntries is assigned before updateTimeRange runs, because that method
                    // reads it to find the hours.
                    this.scheduleEntries = courses;
                    HashMap<String, Object> periodData = new PeriodsTable(getContext()).getPeriods(appState.session.id, AppState.currentCareer().id, this.cycleNames[i]);
                    updateTimeRange();
                    // The keys and the unchecked casts depend on what getPeriods puts in the map;
                    // a value of the wrong type lands in the catch below.
                    updatePeriods((String[]) periodData.get("periodos"), (List) periodData.get("peridos_int"));
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Replaces a leading date of today with 'hoy' or of yesterday with 'ayer', otherwise removes
     * the current year, then prefixes 'últ. act. '. Example: today's date followed by ' a las
     * 10:00' becomes 'últ. act. hoy a las 10:00'.
     */
    public final String formatRelativeDate(String timestamp) {
        // Both branches build the same 'd MMM yyyy' text: API 26 and up use java.time, older
        // versions use SimpleDateFormat and Calendar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate date = LocalDate.now();
            DateTimeFormatter date_formatter = DateTimeFormatter.ofPattern("d MMM yyyy", this.locale);
            String now = date.format(date_formatter);
            if (timestamp.startsWith(now)) {
                timestamp = timestamp.replace(now, "hoy");
            } else {
                String yesterday = date.minusDays(1).format(date_formatter);
                if (timestamp.startsWith(yesterday)) {
                    timestamp = timestamp.replace(yesterday, "ayer");
                } else {
                    DateTimeFormatter date_formatter_year_only = DateTimeFormatter.ofPattern("yyyy");
                    String thisYear = date.format(date_formatter_year_only);
                    if (timestamp.contains(thisYear)) {
                        // Only the year with its following space is removed, wherever it appears,
                        // so 'd MMM yyyy a las …' loses just the year.
                        timestamp = timestamp.replace(thisYear + " ", "");
                    }
                }
            }
        } else {
            SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM yyyy", this.locale);
            Date today = new Date();
            String now = sdFormat.format(today);
            if (timestamp.startsWith(now)) {
                timestamp = timestamp.replace(now, "hoy");
            } else {
                Calendar gCalendar = Calendar.getInstance();
                gCalendar.add(Calendar.DATE, -1);
                String yesterday = sdFormat.format(gCalendar.getTime());
                if (timestamp.startsWith(yesterday)) {
                    timestamp = timestamp.replace(yesterday, "ayer");
                } else {
                    SimpleDateFormat year_formatter = new SimpleDateFormat("yyyy", this.locale);
                    String thisYear = year_formatter.format(today);
                    if (timestamp.contains(thisYear)) {
                        timestamp = timestamp.replace(thisYear + " ", "");
                    }
                }
            }
        }
        return Helpers.concat("últ. act. ", timestamp);
    }

    /**
     * Clears both day lists, then fills them from Monday (Calendar value 2) to Saturday (7), six
     * entries each, so repeated calls do not append. It moves the given Calendar to each day in
     * turn, so the caller's Calendar ends on Saturday.
     */
    public final void buildWeekDays(Calendar calendar) {
        this.dayLabels.clear();
        this.dayKeys.clear();
        for (int i = Calendar.MONDAY; i <= Calendar.SATURDAY; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, i);
            this.dayLabels.add(this.dayLabelFormat.format(calendar.getTime()));
            this.dayKeys.add(Integer.parseInt(this.dateKeyFormat.format(calendar.getTime())));
        }
    }

    // Narrows the visible hours to the earliest start and latest end of the classes
    public void updateTimeRange() {
        UserPreferences prefs = new UserPreferences(getContext(), AppState.instance.session.id);
        // The trim preference defaults to on; when it is off, this method changes nothing and
        // fires no events.
        if (prefs.preferences.getBoolean(prefs.getKey(R.string.pref_trim_schedule_k), true)) {
            ArrayList<Byte> start_hours = new ArrayList<>();
            ArrayList<Byte> end_hours = new ArrayList<>();
            if (this.scheduleEntries.size() > 0) {
                for (Course course : this.scheduleEntries) {
                    for (ClaseHorario claseHorario : course.entries) {
                        try {
                            // Field 5 holds the class's time range, or '-' when it has none; such
                            // entries are skipped.
                            String timeStr = claseHorario.getField((byte) 5);
                            if (!timeStr.equals("-")) {
                                byte hour = Byte.parseByte(timeStr.substring(0, 2));
                                // The end hour is rounded up when its minutes are non-zero, so
                                // '0900-1050' gives start 9 and end 11 and the last partial hour
                                // stays visible.
                                byte c = Byte.parseByte(timeStr.substring(timeStr.indexOf("-") + 1, timeStr.indexOf("-") + 3));
                                if (Byte.parseByte(timeStr.substring(timeStr.length() - 2)) != 0) {
                                    c++;
                                }
                                start_hours.add(hour);
                                end_hours.add(c);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError(e);
                        }
                    }
                }
                if (start_hours.size() > 0 && end_hours.size() > 0) {
                    // Sorting is used only to take the lowest start hour and the highest end hour.
                    Collections.sort(start_hours, Byte::compareTo);
                    Collections.sort(end_hours, Byte::compareTo);
                    this.startHour = start_hours.get(0);
                    this.endHour = end_hours.get(end_hours.size() - 1);
                    // Single-digit hours get a builder seeded with '0', matching the
                    // four-character form of the '0700' default.
                    if (this.startHour < 10) {
                        this.startTime = TimeStrings.build(Helpers.newBuilder("0"), this.startHour, "00");
                    } else {
                        StringBuilder builder = new StringBuilder();

                        this.startTime = TimeStrings.build(builder, this.startHour, "00");

                    }
                }
            }
            // With no entries, or no usable time among them, the defaults are restored.
            if (this.scheduleEntries.size() == 0 || start_hours.size() == 0) {
                this.startTime = "0700";
                this.startHour = 7;
                this.endHour = 22;
            }
            // Both events fire only after startHour, endHour and startTime are final.
            Helpers.fireEvent(gridLive);
            Helpers.fireEvent(scheduleRowsLive);
        }
    }

    /**
     * Rewrites the 24-hour time after 'a las' as 12-hour time with the locale's am/pm marker, so
     * 14:30 becomes 02:30 with the PM marker. Text that does not parse with the input pattern
     * comes back unchanged.
     */
    public final String formatTimestamp(String timestamp) {
        try {
            Locale locale = new Locale("ES", "MX");
            SimpleDateFormat input_format = new SimpleDateFormat("d MMM yyyy 'a las' HH:mm", locale);
            SimpleDateFormat output_format = new SimpleDateFormat("d MMM yyyy 'a las' hh:mm a", locale);
            Date date = input_format.parse(timestamp);
            if (date != null) {
                timestamp = output_format.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }
}
