package com.galnelia.persiancalendar.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galnelia.persiancalendar.R;

import java.util.Locale;

/** The settings the screens and the athan alert read, and applying them to an activity. */
public class AthanHelper {
    public static final String PREF_LANGUAGE = "AppLanguage";
    public static final String PREF_THEME = "Theme";
    public static final String PREF_ATHAN_VOLUME = "AthanVolume";

    /**
     * One instance per application context, rebuilt when a different one is passed.
     */
    private static AthanHelper instance;

    private final Context context;
    private final SharedPreferences preferences;
    private String calendarType, locale, theme;

    private AthanHelper(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Settings are read once here. Getters return these copies until reloadPreferences runs
        // again.
        reloadPreferences();
    }

    public static AthanHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AthanHelper(application);
        }
        return instance;
    }

    public void reloadPreferences() {
        // Defaults are the Shamsi calendar, language "fa" and the light theme.
        calendarType = preferences.getString(Utils.PREF_CALENDAR_TYPE, Utils.CalendarType.SHAMSI.name());
        locale = preferences.getString(PREF_LANGUAGE, "fa");
        theme = preferences.getString(PREF_THEME, "light");
    }

    /** Before the activity's content view: the light or the dark theme, both without action bar. */
    public void applyTheme(Activity activity) {
        // Any value but "dark" gives the light theme. This must run before setContentView to take
        // effect.
        activity.setTheme("dark".equals(theme) ? R.style.AppTheme_Dark : R.style.AppTheme_NoActionBar);
    }

    /** Sets the chosen language on the activity's resources and on the application's. */
    public void applyLocale(Activity activity) {
        Locale chosen = new Locale(locale);
        // This changes the default locale for the whole process, including all default-locale
        // formatting.
        Locale.setDefault(chosen);
        // The application's resources are updated too, because these singletons hold the
        // application context and would keep the old language.
        for (Resources resources : new Resources[] {activity.getResources(), context.getResources()}) {
            // Edits a copy instead of the configuration the resources returned.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = chosen;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /** Reloads the month and week day names of the date texts in the chosen language. */
    public void loadResources() {
        Utils.getInstance(context).loadResources();
    }

    public String getCalendarType() {
        return calendarType;
    }

    public String getLocale() {
        return locale;
    }

    @SuppressWarnings("deprecation")
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list. A match is by class name only.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Readies the athan alert: its language. */
    public void setupActivity(Activity activity) {
        applyLocale(activity);
    }

    /** Readies the athan alert: the settings it reads, as saved now. */
    public void prepare() {
        // Same as reloadPreferences. It picks up settings saved since the last read.
        reloadPreferences();
    }

    public String getCityName(boolean orCoordinates) {
        return Utils.getInstance(context).getLocationName(orCoordinates);
    }

    public Uri getAthanUri() {
        // Builds the resource URI from the raw id number within this app's package.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.athan);
    }

    public int getAthanVolume() {
        // Read fresh on every call, unlike the cached settings, with a default of 5.
        return preferences.getInt(PREF_ATHAN_VOLUME, 5);
    }
}
