/*
 * Test screen that loads a mask bitmap and a picture bitmap into a Renderer view and requests a
 * redraw.
 */
package com.zentalin.ilark.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.stopbook.R;

public class TestActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_test);

        Renderer maskRenderer = (Renderer) findViewById(R.id.maskRenderer);
        // Switches the view to a software layer before the bitmaps are assigned. The invalidate at
        // the end then requests a redraw with both bitmaps in place.
        maskRenderer.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        maskRenderer.setmMask( BitmapFactory.decodeResource(getResources(),R.drawable.mask13));
        maskRenderer.setPicture(BitmapFactory.decodeResource(getResources(),R.drawable.ppp));
        maskRenderer.invalidate();

    }
}
