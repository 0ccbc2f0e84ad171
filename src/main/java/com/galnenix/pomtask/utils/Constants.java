/*
 * Static values shared across the app: two action strings, the phrase-service address
 * UserPreferences falls back on, and a static TextView reference.
 */
package com.galnenix.pomtask.utils;

import android.widget.TextView;

public class Constants {

    public final static String SAVE_DATA = "com.galnenix.pomtask.SAVE_DATA";
    public final static String UPDATE_DATA = "com.galnenix.pomtask.UPDATE_DATA";

    public static final String URL_FRASE = "https://quotes-api.example/frase/dia";

    public static TextView tvTimeRemining;

}
