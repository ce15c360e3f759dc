package com.mitavan.studentcc.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.helpers.ThemeHelper;
import com.mitavan.studentcc.models.Theme;

import java.util.ArrayList;
import java.util.List;

import app.ui.ThemeAdapter;

import tk.fenrenix.vtopchennai.R;

/**
 * The colour theme picker: lists the themes ThemeHelper knows, marks the saved one, and on a tap
 * (ClickActionListener kind 3) saves the chosen name and restarts MainActivity with it.
 */
public class ThemeSelectorActivity extends AppCompatActivity implements ThemeAdapter.ThemeClickListener {
    public RecyclerView recyclerView;
    public ThemeAdapter adapter;

    /** The themes in ThemeHelper's order; the names are the ones it maps to styles. */
    public static List<Theme> getThemes() {
        List<Theme> themes = new ArrayList<>();
        themes.add(new Theme("Purple", "Deep purple", R.color.theme_purple_primary, R.color.theme_purple_primary_container));
        themes.add(new Theme("Sunset", "Warm red", R.color.theme_sunset_primary, R.color.theme_sunset_primary_container));
        themes.add(new Theme("Midnight", "Dark grey (default)", R.color.theme_midnight_primary, R.color.theme_midnight_primary_container));
        themes.add(new Theme("Ocean", "Blue", R.color.theme_ocean_primary, R.color.theme_ocean_primary_container));
        themes.add(new Theme("Forest", "Green", R.color.theme_forest_primary, R.color.theme_forest_primary_container));
        themes.add(new Theme("Material", "Dynamic colours from the wallpaper where the device supports them",
                R.color.colorPrimary, R.color.colorSecondary));
        return themes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The picker itself is shown in the current theme.
        ThemeHelper.applyTheme(this);
        getTheme().applyStyle(R.style.ThemeOverlay_StudentCC_ActionBar, true); // its title shows in an action bar
        super.onCreate(savedInstanceState);
        setTitle("Theme");
        recyclerView = new RecyclerView(this);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ThemeAdapter();
        adapter.themes = getThemes();
        // Like ThemeHelper, a missing preference and "Default" both stand for Midnight.
        String selected = getSharedPreferences("theme_prefs", MODE_PRIVATE).getString("selected_theme", "Midnight");
        adapter.selectedThemeName = "Default".equals(selected) ? "Midnight" : selected;
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }
}
