package app.settings;

/**
 * The settings screen that is showing, held by MainViewModel so the activity can push and pop its
 * nested preference screens.
 */
public interface SettingsHost
{
}
