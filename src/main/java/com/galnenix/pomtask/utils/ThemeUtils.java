package com.galnenix.pomtask.utils;

import android.app.Activity;
import android.content.Intent;

import com.galnenix.pomtask.R;

public class ThemeUtils {

    public static final int DEFAULT_THEME = 0;
    public static final int BLUE_THEME = 1;

    public static final int DEFAULT_COLOR = 0;
    public static final int BLUE_COLOR = 1;

    private static int cTheme;

    public final static int APP_ACTION_THEME = 0;
    public final static int BLUE_ACTION_THEME = 1;

    /**
     * The choice is stored in UserPreferences, which every screen reads. The activity is finished
     * and a new instance of the same class started so the theme applies on creation.
     */
    public static void changeToTheme(Activity activity, int theme) {
        cTheme = theme;
        UserPreferences.getInstance(activity).setTheme(theme);
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    /**
     * Set an activity's theme
     * @param activity Activity receive to set
     * @param theme     theme to set
     */
    public static void setThemeActionBar(Activity activity, int theme) {
        // setTheme must run before the activity inflates its views, or the new theme won't apply.
        switch (theme) {
            // default shares the app theme branch, so unknown values get AppTheme.
            default:
            case APP_ACTION_THEME:
                activity.setTheme(R.style.AppTheme);
                break;
            case BLUE_ACTION_THEME:
                activity.setTheme(R.style.BlueActionBar);
                break;
        }
    }

    public static void setThemeNOActionBar(Activity activity, int theme) {
        switch (theme) {
            // Unknown values share the DefaultTheme branch.
            default:
            case DEFAULT_THEME:
                activity.setTheme(R.style.DefaultTheme);
                break;
            case BLUE_THEME:
                activity.setTheme(R.style.BlueTheme);
        }
    }

    /**
     * Get theme color resource
     * @param themeColor theme value
     * @return color resource
     */
    public static int getThemeColor(int themeColor) {
        switch (themeColor) {
            // Any value other than BLUE_COLOR returns the primary color resource.
            default:
            case DEFAULT_COLOR:
                return R.color.colorPrimary;
            case BLUE_COLOR:
                return R.color.colorBluePrimary;
        }
    }
}
