/*
 * Shows the about screen: applies the user's saved theme, gives the action bar a title and an up
 * arrow, then fills one text view with an HTML-formatted string resource.
 */
package com.galnenix.pomtask.views;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.utils.ThemeUtils;
import com.galnenix.pomtask.utils.UserPreferences;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because a theme applied after the layout
        // is inflated does not restyle it.
        ThemeUtils.setThemeActionBar(this, UserPreferences.getInstance(this).getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setTitle(getString(R.string.activity_about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initViews();
    }

    // Inicia los views
    private void initViews(){
        Spanned description_info = Html.fromHtml(getString(R.string.about_app_copy));
        TextView infoApp = findViewById(R.id.tvDescriptionApp);
        infoApp.setText(description_info);
    }
}
