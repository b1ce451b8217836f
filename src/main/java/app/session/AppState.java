package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.database.AgendaTable;
import app.database.CarrerasTable;
import app.database.CiclosTable;
import app.database.ClasesTable;
import app.database.CustomTable;
import app.database.FormaTable;
import app.database.IngresoTable;
import app.database.PeriodsTable;
import app.database.SubjectsTable;
import app.database.TeachersTable;
import app.database.TimestampsTable;
import app.database.UsersTable;

import com.jalvivia.udege.R;

import java.io.File;
import java.util.Iterator;

import app.model.AccountData;
import app.model.Carrera;
import prefs.UserPreferences;

import kotlin.io.FilesKt;

import prefs.BasePreferences;

/**
 * Estado global de la aplicación: la sesión actual y las preferencias del usuario cargadas en memoria.
 */
public class AppState {

	public static final AppState instance = new AppState();

	/**
	 * Index into session.careers, -1 until loadSettings runs.
	 */
	public byte majr = -1;
	public String customPicture = "";
	public boolean analyticsAllowed = true;
	public int schemaVersion = -1;
	public int titleColorMode = 0;
	public boolean titleMarquee = true;
	public boolean timeFormat = false;
	public boolean timeIndicator = true;
	public String themeColor = "udeapp";

	/**
	 * This and the helpers below need session set by loadSettings.
	 */
	public static boolean hasCareers() {
		return !instance.session.careers.isEmpty();
	}

	public static boolean isSignedIn() {
		return instance.session.loginStatus == 1;
	}

	/**
	 * Registration, surveys and the web mode are for the university's higher-education careers (level 1); a
	 * high-school career (level 2, SEMS) has the rest of the app only.
	 */
	public static boolean hasFullAccess() {
		return currentCareer().sistema == 1;
	}

	/**
	 * An empty string means that no custom picture is set.
	 */
	public static boolean hasCustomPicture() {
		return !instance.customPicture.isEmpty();
	}

	/**
	 * Obtiene la carrera seleccionada por el usuario.
	 *
	 * @see #instance
	 * @return Objeto de la carrera seleccionada actualmente.
	 */
	public static Carrera currentCareer() {
		// majr is a list index, not a career id. With -1, or an index past the end of the list,
		// get throws.
		return instance.session.careers.get( instance.majr );
	}

	/**
	 * Obtiene el nombre de la carrera seleccionada por el usuario (ver {@link #currentCareer()}).
	 */
	public static String currentCareerName() {
		return currentCareer().name;
	}

	public static void saveCustomPicture(String path, Context context) {
		instance.customPicture = path;

		// Written to the preferences of the current session user, so session must already be set.
		BasePreferences preferences = new UserPreferences(context, instance.session.id);
		String value = instance.customPicture;
		String key = preferences.getKey(R.string.pref_custom_picture_k);
		SharedPreferences.Editor editor = preferences.preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Elimina todos los datos de un usuario de toda la base de datos
	 *
	 * @param id identificador del usuario
	 * @param context contexto de la aplicación
	 */
	public static void deleteUserData(Context context, long id) {
		// Borrar el contenido de las tablas donde el id de usuario coincida con el seleccionado
		new UsersTable(context).deleteRow(id);
		new CarrerasTable(context).deleteRow(id);
		new IngresoTable(context).deleteRow(id);
		new CiclosTable(context).deleteRow(id);
		new PeriodsTable(context).deleteRow(id);
		new SubjectsTable(context).deleteRow(id);
		new ClasesTable(context).deleteRow(id);
		new CustomTable(context).deleteRow(id);
		new TimestampsTable(context).deleteRow(id);
		new TeachersTable(context).deleteRow(id);
		new AgendaTable(context).deleteRow(id);
		new FormaTable(context).deleteRow(id);

		// Borrar la carpeta agregada al directorio interno de archivos de la app
		File directory = context.getFilesDir();
		// For id 42 this is <filesDir>/user_42. Only an entry with exactly this path is walked.
		String path = directory.getAbsolutePath() + "/user_" + id;
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getAbsolutePath().equals(path)) {
					Iterator<File> iterator = FilesKt.walkBottomUp(file).iterator();
					// Recorre la carpeta borrando cada archivo
					walk:
					while (true) {
						// Every child from the iterator gets a delete attempt. A failed delete
						// does not stop the walk, and the loop ends when the iterator is
						// exhausted.
						boolean success = true;
						while (iterator.hasNext()) {
							File child = (File) iterator.next();
							if ((child.delete() || !child.exists()) && success) {
								continue walk;
							}
							success = false;
						}
						break;
					}
				}
			}
		}

		// Limpiar los Preferences basados en el id de usuario
		final UserPreferences preferences = new UserPreferences(context, id);
		// Clears every key in this user's preferences file, not just the ones read in
		// loadSettings.
		SharedPreferences.Editor editor = preferences.preferences.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Carga a memoria la información relevante del usuario.
	 *
	 * @see UserPreferences
	 */
	public static void loadSettings(AccountData session, Context context) {
		instance.session = session;

		final UserPreferences preferences = new UserPreferences(context, session.id);
		// With no saved choice the last career is selected. With an empty career list this default
		// is -1.
		int lastCareer = instance.session.careers.size() - 1;
		String majrKey = preferences.getKey(R.string.pref_majr_k);
		// Stored as a string and parsed into a byte, so a value outside -128..127 or a non-number
		// throws NumberFormatException.
		instance.majr = Byte.parseByte(preferences.preferences.getString(majrKey, String.valueOf(lastCareer)));
		String pictureKey = preferences.getKey(R.string.pref_custom_picture_k);
		instance.customPicture = preferences.preferences.getString(pictureKey, "");
		instance.schemaVersion = preferences.getVersion();

		// Formato de hora
		String timeFormatKey = preferences.getKey(R.string.pref_time_format_k);
		instance.timeFormat = preferences.preferences.getBoolean(timeFormatKey, false);

		// Modo de color del título
		String colorModeKey = preferences.getKey(R.string.pref_title_color_mode_k);
		// Also stored as a string; a non-numeric value throws NumberFormatException.
		instance.titleColorMode = Integer.parseInt(preferences.preferences.getString(colorModeKey, "0"));

		String timeIndicatorKey = preferences.getKey(R.string.pref_time_indicator_k);
		instance.timeIndicator = preferences.preferences.getBoolean(timeIndicatorKey, true);

		String marqueeKey = preferences.getKey(R.string.pref_title_marquee_k);
		instance.titleMarquee = preferences.preferences.getBoolean(marqueeKey, true);

		String analyticsKey = preferences.getKey(R.string.pref_allow_analytics_k);
		instance.analyticsAllowed = preferences.preferences.getBoolean(analyticsKey, true);

		instance.themeColor = preferences.preferences.getString(preferences.getKey(R.string.pref_theme_color_k), "udeapp");
	}

	public AccountData session;
	/** The night mode last applied from the dark-mode preference. */
	public int theme;
}
