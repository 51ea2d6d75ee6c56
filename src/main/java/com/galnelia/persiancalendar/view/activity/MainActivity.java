/*
 * Hosts the main screen: a bottom bar that swaps five fragments into fragment_holder, a side
 * drawer, and settings-driven restarts of the whole activity. onCreate applies theme and locale
 * from the AthanHelper singleton, starts ApplicationService when needed, shows a one-time dialog,
 * and wires the drawer toggle and the bottom bar. selectPage launches an activity from
 * activityClasses by index. currentPage, lastCalendarType and lastLocale carry state across those
 * launches so prepareForPage can spot changed settings and restart. A local "day-passed" broadcast
 * sets dayPassed, and the next onResume restarts the activity.
 */
package com.galnelia.persiancalendar.view.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import co.ronash.pushe.Pushe;

import com.drabero.client.ErrorReporter;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.activities.Main_weath;
import com.galnelia.persiancalendar.service.ApplicationService;
import com.galnelia.persiancalendar.view.fragments.SalavatFragment;
import com.galnelia.persiancalendar.view.fragments.CalendarFragment;
import com.galnelia.persiancalendar.view.fragments.DateConverterFragment;
import com.galnelia.persiancalendar.view.fragments.SettingsFragment;
import com.galnelia.persiancalendar.view.fragments.CompassFragment;
import com.galnelia.persiancalendar.util.AthanHelper;
import com.galnelia.persiancalendar.util.ReminderManager;
import com.galnelia.persiancalendar.adapter.NavigationAdapter;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

public class MainActivity extends AppCompatActivity {
    Toast toast;
    private final String className = MainActivity.class.getName();
    private BottomNavigation bottomNavigation;
    /**
     * Snapshot taken in onCreate; prepareForPage compares it with current settings to decide on a
     * restart.
     */
    private String lastCalendarType;
    /**
     * AthanHelper singleton that supplies theme, locale, calendar type and preferences.
     */
    private AthanHelper settingsManager;
    private String lastLocale;
    private DrawerLayout drawerLayout;
    private NavigationAdapter navigationAdapter;
    private ReminderManager reminderManager;

    /**
     * Indexed by fragment slot, not by bottom-bar position: positions 0..4 map to slots 3, 2, 1, 4
     * and 5. Slot 0 is null and no shown code uses it.
     */
    private Class<?>[] fragmentClasses = {
            null,
            CalendarFragment.class,
            DateConverterFragment.class,
            SettingsFragment.class,
            CompassFragment.class,
            SalavatFragment.class
    };

    /**
     * Indexed by the pageId passed to selectPage; valid launch targets are 1..8, and slot 0 is
     * null.
     */
    private Class<?>[] activityClasses = {
            null,
            Main_weath.class,
            main_fall.class,
            Main2Activity.class,
            ac_joshan.class,
            ac_zirat.class,
            ac_hamze.class,
            taghib.class,
            AboutFragment.class
    };

    /**
     * Page most recently passed to selectPage. When it is 3, the next selectPage call re-reads
     * settings before switching.
     */
    private int currentPage = 0;

    /**
     * Applies the locale when the target page differs from the current one. When leaving page 3,
     * it reloads preferences, refreshes reminders and compares calendar type and locale with the
     * snapshots. For example, selectPage(3) then selectPage(5) runs this check with currentPage 3,
     * and a changed calendar type also reloads resources and restarts.
     */
    private void prepareForPage(int pageId) {
        boolean refresh = false;
        if (pageId != currentPage) {
            settingsManager.applyLocale(this);
        }
        if (currentPage == 3) {
            settingsManager.reloadPreferences();
            reminderManager.update(true);
            String calendarType = settingsManager.getCalendarType();
            if (!calendarType.equals(lastCalendarType)) {
                lastCalendarType = calendarType;
                settingsManager.applyLocale(this);
                settingsManager.loadResources();
                refresh = true;
            }
            if (!lastLocale.equals(settingsManager.getLocale())) {
                lastLocale = settingsManager.getLocale();
                refresh = true;
            }
            if (refresh) {
                recreateActivity();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Restarts by finishing this instance and starting its own launch intent, so a fresh instance
     * runs onCreate and re-reads theme, locale and resources.
     */
    private void recreateActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void selectPage(final int pageId) {
        bottomNavigation.setSelected(false);
        try {
            // Page 9 closes the activity without launching anything.
            if (pageId == 9) {
                finish();
                return;
            }
            // currentPage is updated before the launch. An index outside 1..8 throws inside the
            // try and is ignored, and only the highlight update and drawer close below still run.
            prepareForPage(pageId);
            currentPage = pageId;
            startActivity(new Intent(this, activityClasses[pageId]));
        } catch (Exception ex) {
        }
        navigationAdapter.setCurrentPage(currentPage);
        drawerLayout.closeDrawers();
    }

    @Override
    public void onBackPressed() {
        // Back works in three steps: close an open drawer, else return to the calendar tab at
        // position 2, else go to the home screen without finishing this activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawers();
        else if (bottomNavigation.getSelectedIndex() != 2)
            bottomNavigation.setSelectedIndex(2, true);
        else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale, then on API 17 and above mirrors the drawer's layout direction to
        // match the new configuration.
        settingsManager.applyLocale(this);
        View viewById = findViewById(R.id.drawer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewById.setLayoutDirection(isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (toast != null) {
            toast.cancel();
        }


        // The theme must be applied before super.onCreate and any view inflation, and the window
        // feature must be requested before content is set.
        settingsManager = AthanHelper.getInstance(getApplicationContext());
        settingsManager.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Locale and resources are applied after super.onCreate, and their values become the
        // snapshots used by prepareForPage.
        settingsManager.applyLocale(this);
        settingsManager.loadResources();
        lastCalendarType = settingsManager.getCalendarType();
        lastLocale = settingsManager.getLocale();

        reminderManager = ReminderManager.getInstance(getApplicationContext());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Pushe.initialize(this, false);
        ErrorReporter.init(this, getString(R.string.error_reporter_dsn));

        AthanHelper preferences = AthanHelper.getInstance(this);
        // Starts ApplicationService only when AthanHelper reports it is not already running.
        if (!preferences.isServiceRunning(ApplicationService.class)) {
            startService(new Intent(getBaseContext(), ApplicationService.class));
        }

        reminderManager.update(true);

        setContentView(R.layout.activity_main);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the introduction dialog only on the first launch
        String PREFS_NAME = "MyPrefsFile_r";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean dialogShown = settings.getBoolean("dialogShown_r", false);
        if (!dialogShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_titless);
            builder.setMessage(R.string.dialog_first);
            // The listener does nothing; the button only dismisses the dialog.
            builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

            // The flag is committed right after show(), not on the button, so the dialog counts as
            // shown however it is closed.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("dialogShown_r", true);
            editor.commit();
        }

        RecyclerView navigationView = (RecyclerView) findViewById(R.id.navigation_view);
        navigationView.setHasFixedSize(true);

        navigationAdapter = new NavigationAdapter(MainActivity.this);
        navigationView.setAdapter(navigationAdapter);
        navigationView.setLayoutManager(new LinearLayoutManager(this));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        final View appMainLayout = findViewById(R.id.app_main_layout);
        // The toggle drives the toolbar drawer icon and, through onDrawerSlide, moves the main
        // content with the drawer.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                MainActivity.this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            // Slide direction of the main content, mirrored for right-to-left layouts
            int direction = 1;

            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isRtl()) {
                    direction = -1;
                }
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            private void slideContent(View drawerView, float slideOffset) {
                // Offset is the drawer width times the open fraction. For a 300 px drawer half
                // open this gives 150 px, or -150 px in right-to-left layouts.
                float x = drawerView.getWidth() * slideOffset * direction;
                appMainLayout.setTranslationX(x);
                // Keeps the drawer drawn above the shifted content, then relayouts.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // setTranslationX needs API 11, so older devices get the standard overlay without
                // sliding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    slideContent(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        try {
            // The fragment is created by reflection, which needs a public no-argument constructor.
            // This transaction and the calendar one near the end of onCreate are committed in
            // order, so CalendarFragment is what remains in fragment_holder.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[3].newInstance(), fragmentClasses[3].getName()).commit();
            toolbar.setTitle(fragmentClasses[3].getName());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        bottomNavigation = (BottomNavigation) findViewById(R.id.BottomNavigation);
        // Position 2 is the calendar tab.
        bottomNavigation.setDefaultSelectedIndex(2);
        // Each selection builds a new fragment instance and replaces the current one, so a
        // fragment's state is not kept across tab switches. If instantiation fails, the trace is
        // printed and the previous fragment stays.
        bottomNavigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {
            @Override
            public void onMenuItemSelect(int id, int position, boolean fromUser) {
                switch (position) {
                    case 0:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[3].newInstance(), fragmentClasses[3].getName()).commit();
                            toolbar.setTitle("تنظیمات");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[2].newInstance(), fragmentClasses[2].getName()).commit();
                            toolbar.setTitle("تبدیل تاریخ");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[1].newInstance(), fragmentClasses[1].getName()).commit();
                            toolbar.setTitle("تقویم");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[4].newInstance(), fragmentClasses[4].getName()).commit();
                            toolbar.setTitle("قطب نما");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[5].newInstance(), fragmentClasses[5].getName()).commit();
                            toolbar.setTitle("صلوات شمار");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }

            // Reselecting a tab rebuilds its fragment just like a selection, which resets it.
            // Position 3 also opens ac_zirat on top.
            @Override
            public void onMenuItemReselect(int id, int position, boolean fromUser) {
                switch (position) {
                    case 0:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[3].newInstance(), fragmentClasses[3].getName()).commit();
                            toolbar.setTitle("تنظیمات");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[2].newInstance(), fragmentClasses[2].getName()).commit();
                            toolbar.setTitle("تبدیل تاریخ");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[1].newInstance(), fragmentClasses[1].getName()).commit();
                            toolbar.setTitle("تقویم");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[4].newInstance(), fragmentClasses[4].getName()).commit();
                            toolbar.setTitle("قطب نما");
                            Intent intent = new Intent(MainActivity.this, ac_zirat.class);
                            MainActivity.this.startActivity(intent);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[5].newInstance(), fragmentClasses[5].getName()).commit();
                            toolbar.setTitle("صلوات شمار");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });


        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the toolbar icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, (Fragment) fragmentClasses[1].newInstance(), fragmentClasses[1].getName()).commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Marks the calendar tab selected to match the CalendarFragment placed just above.
        bottomNavigation.setSelectedIndex(2, false);

        // Registered for the whole lifetime up to onDestroy, not just while resumed, so a day
        // change in the background is still recorded.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(dayPassedReceiver, new IntentFilter("day-passed"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dayPassedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean wasKeyCodeMenu = false;
        // The menu key toggles the drawer and is always consumed; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            wasKeyCodeMenu = true;
        } else {
            wasKeyCodeMenu = super.onKeyDown(keyCode, event);
        }
        return wasKeyCodeMenu;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 23 is relayed as a local "location-permission-result" broadcast. The
            // permissions and grant results are not included, so receivers must check the
            // permission themselves.
            case 23:
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("location-permission-result"));
                break;
        }
    }

    /**
     * Set by dayPassedReceiver and consumed in onResume.
     */
    public boolean dayPassed = false;

    private BroadcastReceiver dayPassedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dayPassed = true;
        }

    };

    @Override
    protected void onResume() {
        super.onResume();

        if (dayPassed) {
            // The flag is cleared before restarting so the new resume does not trigger another
            // restart.
            dayPassed = false;
            recreateActivity();
        }
    }

}
