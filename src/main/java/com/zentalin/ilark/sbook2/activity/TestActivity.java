/*
 * Minimal activity that only inflates the test layout and adds no behavior of its own.
 */
package com.zentalin.ilark.sbook2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.stopbook.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
