/*
 * Turns the LIBRARIES table into one scrolling block of text, with the views built in code and no
 * layout file.
 */
package com.zentalin.ilark.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Lists the open-source libraries the app uses and their licences. Opened from SetupActivity.
 */
public class OpensourceLicenseActivity extends Activity {

    static final String[][] LIBRARIES = {
            {"AndroidX (appcompat, core, recyclerview, viewpager, drawerlayout)", "Copyright The Android Open Source Project", "Apache License 2.0"},
            {"Material Components for Android", "Copyright Google LLC", "Apache License 2.0"},
            {"OkHttp", "Copyright Square, Inc.", "Apache License 2.0"},
            {"Guava", "Copyright The Guava Authors", "Apache License 2.0"},
            {"Glide", "Copyright Google, Inc. and Bump Technologies", "BSD, part MIT and Apache License 2.0"},
            {"FloatingActionButton (com.github.clans)", "Copyright Dmytro Tarianyk", "Apache License 2.0"},
            {"Apache HttpClient", "Copyright The Apache Software Foundation", "Apache License 2.0"},
            {"Apache Commons Imaging", "Copyright The Apache Software Foundation", "Apache License 2.0"},
            {"java-xmlbuilder", "Copyright James Murty", "Apache License 2.0"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");

        StringBuilder text = new StringBuilder();
        // Each row becomes three lines plus a blank line, so entries are separated by one empty
        // line and the text ends with two newlines.
        for (String[] library : LIBRARIES) {
            text.append(library[0]).append('\n')
                    .append(library[1]).append('\n')
                    .append(library[2]).append("\n\n");
        }

        TextView licenseText = new TextView(this);
        // Converts 16 dp to pixels for this screen's density and truncates the result, for example
        // 32 px at density 2.0 and 24 px at 1.5.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        licenseText.setPadding(padding, padding, padding, padding);
        licenseText.setText(text.toString());

        // The text view is the scroll view's single child, so a list longer than the screen can be
        // scrolled.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(licenseText);
        setContentView(scrollView);
    }
}
