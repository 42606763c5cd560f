/*
 * Binds a 0 to 100 SeekBar to the opacity of a page's background. User moves write progress/100
 * into the background and notify the OpacityChangeListener. Whenever the page or its background
 * changes, init pushes the current opacity back into the bar. The binding flag keeps that push
 * from being written back as if the user had made it.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.content.Context;
import android.widget.SeekBar;

import album.config.ImageTag2;
import app.editor.page.model.PageModel;

/**
 * Binds a 0..100 SeekBar to the opacity of a page's background image (a plain background or a
 * skin-type one). A page without a background image disables the bar.
 */
public class OpacityController {

    /** PageModel.getBackground: 2 = a plain or a skin-type background. */
    private static final int BACKGROUND_ANY = 2;

    private final SeekBar seekBar;
    private PageModel pageModel;
    private OpacityChangeListener opacityChangeListener;
    private boolean binding;

    public OpacityController(Context context, SeekBar seekBar, PageModel pageModel) {
        this.seekBar = seekBar;
        this.seekBar.setMax(100);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress in init also triggers this callback, so the flag stops it from
                // writing the value back or notifying the listener.
                if (binding) {
                    return;
                }
                ImageTag2 background = getBackground();
                if (background == null) {
                    return;
                }
                // For example, progress 35 becomes 0.35.
                background.setOpacity(progress / 100f);
                if (opacityChangeListener != null) {
                    opacityChangeListener.changedOpacity();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        init(pageModel);
    }

    public void setOpacityChangeListener(OpacityChangeListener listener) {
        this.opacityChangeListener = listener;
    }

    /**
     * Switches to another page and shows its background's opacity.
     */
    public void init(PageModel pageModel) {
        this.pageModel = pageModel;
        init();
    }

    /**
     * Shows the current page's background opacity again, e.g. after the background changed.
     */
    public void init() {
        ImageTag2 background = getBackground();
        binding = true;
        if (background == null) {
            // With no background the bar shows full opacity and cannot be moved.
            seekBar.setProgress(100);
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
            // The value is rounded to the nearest step, so 0.354 shows as 35.
            seekBar.setProgress(Math.round(background.getOpacity() * 100f));
        }
        binding = false;
    }

    private ImageTag2 getBackground() {
        return pageModel != null ? pageModel.getBackground(BACKGROUND_ANY) : null;
    }
}
