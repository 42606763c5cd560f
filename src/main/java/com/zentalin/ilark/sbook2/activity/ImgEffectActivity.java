package com.zentalin.ilark.sbook2.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.EffectPanelView;
import com.zentalin.ilark.sbook2.view.EditSurfaceView;

import album.config.ImageFrameTag;
import app.calendar.BookEditController;
import app.calendar.BookEditor;
import app.module.core.ui.book.CropRotateRenderer;

/**
 * Effects on the selected photo: filters, automatic retouch, brightness, contrast, saturation
 * and opacity, shown live on the photo. OK saves them into the frame and returns RESULT_OK;
 * back leaves the photo as it was.
 */
public class ImgEffectActivity extends AppCompatActivity implements EffectPanelView {

    /** Filter numbers the renderer knows, with their names. */
    static final String[] EFFECT_NAMES = {"원본", "흑백", "세피아", "빈티지", "선명하게"};
    /** Seek bars for brightness, contrast and saturation: ADJUST_NEUTRAL is unchanged. */
    static final int ADJUST_NEUTRAL = CropRotateRenderer.ADJUST_NEUTRAL;
    static final int ADJUST_MAX = 2 * ADJUST_NEUTRAL;

    private EditSurfaceView effectView;
    private LinearLayout effectColumns;
    private LinearLayout effectColumnContainer;
    private LinearLayout retouchColumnContainer;
    private LinearLayout opacityColumnContainer;
    private LinearLayout cropRotateColumnContainer;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar saturationSeekBar;
    private SeekBar opacitySeekBar;
    private TextView opacityView;
    private TextView effectView_label;
    private TextView retouchView;
    private TextView autoRetouchView;
    private TextView cropRotateView;
    private int autoRetouch;

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookEditor bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();
        ImageFrameTag frame = BookEditController.bookRendererImpl2ImageFrameTagObj(BookEditor.currentSelectElement);
        if (bookControl == null || frame == null || frame.getImage() == null) {
            Toast.makeText(this, "현재 선택된 객체가 이미지가 아님.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(this);
        cancel.setText("취소");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = new TextView(this);
        title.setText("사진 효과");
        title.setGravity(Gravity.CENTER);
        Button confirm = new Button(this);
        confirm.setText("확인");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectView.save();
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        toolbar.addView(cancel);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        toolbar.addView(confirm);
        root.addView(toolbar);

        effectView = new EditSurfaceView(this, bookControl, frame);
        root.addView(effectView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // filters
        effectView_label = label("효과");
        effectColumnContainer = column(effectView_label);
        effectColumns = new LinearLayout(this);
        for (int i = 0; i < EFFECT_NAMES.length; i++) {
            final int filterNo = i;
            Button filter = new Button(this);
            filter.setText(EFFECT_NAMES[i]);
            filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEffectFilter(filterNo);
                }
            });
            effectColumns.addView(filter);
        }
        HorizontalScrollView filters = new HorizontalScrollView(this);
        filters.addView(effectColumns);
        effectColumnContainer.addView(filters);
        root.addView(effectColumnContainer);

        // retouch
        retouchView = label("보정");
        retouchColumnContainer = column(retouchView);
        autoRetouchView = label("자동 보정");
        autoRetouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAutoRetouch();
            }
        });
        retouchColumnContainer.addView(autoRetouchView);
        int[] presets = frame.getImage().getPresetsVariable();
        brightnessSeekBar = adjustBar(retouchColumnContainer, "밝기", ADJUST_MAX, preset(presets, CropRotateRenderer.PRESET_BRIGHTNESS));
        contrastSeekBar = adjustBar(retouchColumnContainer, "대비", ADJUST_MAX, preset(presets, CropRotateRenderer.PRESET_CONTRAST));
        saturationSeekBar = adjustBar(retouchColumnContainer, "채도", ADJUST_MAX, preset(presets, CropRotateRenderer.PRESET_SATURATION));
        root.addView(retouchColumnContainer);

        // opacity
        opacityView = label("투명도");
        opacityColumnContainer = column(opacityView);
        opacitySeekBar = adjustBar(opacityColumnContainer, "", 100, Math.round(frame.getImage().getOpacity() * 100f));
        root.addView(opacityColumnContainer);

        // crop and rotate live in CropRotateActivity
        cropRotateView = label("자르기/회전");
        cropRotateColumnContainer = column(cropRotateView);
        cropRotateColumnContainer.setVisibility(View.GONE);
        root.addView(cropRotateColumnContainer);

        setContentView(root);
    }

    /**
     * Seek bar position of the photo's stored adjustment (stored from -ADJUST_NEUTRAL to
     * +ADJUST_NEUTRAL).
     */
    private static int preset(int[] presets, int index) {
        int value = presets != null && presets.length > index ? presets[index] : 0;
        return Math.max(0, Math.min(ADJUST_MAX, value + ADJUST_NEUTRAL));
    }

    private TextView label(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setPadding(dp(8), dp(4), dp(8), dp(4));
        return label;
    }

    private LinearLayout column(TextView label) {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(label);
        return column;
    }

    private SeekBar adjustBar(LinearLayout parent, String name, int max, int progress) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (name.length() > 0) {
            TextView label = new TextView(this);
            label.setText(name);
            row.addView(label, new LinearLayout.LayoutParams(dp(48), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final SeekBar bar = new SeekBar(this);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (seekBar == brightnessSeekBar) {
                    setBrightness(value);
                } else if (seekBar == contrastSeekBar) {
                    setContrast(value);
                } else if (seekBar == saturationSeekBar) {
                    setSaturation(value);
                } else if (seekBar == opacitySeekBar) {
                    setOpacity(value / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        parent.addView(row);
        return bar;
    }

    @Override
    public LinearLayout getEffectColumns() {
        return effectColumns;
    }

    @Override
    public void setEffectFilter(int filterNo) {
        effectView.setEffectFilter(filterNo);
        effectView.runCanvanThread();
    }

    @Override
    public SeekBar getBrightnessSeekBar() {
        return brightnessSeekBar;
    }

    @Override
    public SeekBar getContrastSeekBar() {
        return contrastSeekBar;
    }

    @Override
    public SeekBar getSaturationSeekBar() {
        return saturationSeekBar;
    }

    @Override
    public SeekBar getOpacitySeekBar() {
        return opacitySeekBar;
    }

    @Override
    public Bitmap getBitmap() {
        return effectView.getImgSrc();
    }

    @Override
    public TextView getOpacityView() {
        return opacityView;
    }

    @Override
    public void setOpacity(float floatValue) {
        effectView.setOpacity(floatValue);
        effectView.runCanvanThread();
    }

    @Override
    public LinearLayout getOpacityColumnContainer() {
        return opacityColumnContainer;
    }

    @Override
    public LinearLayout getEffectColumnContainer() {
        return effectColumnContainer;
    }

    @Override
    public TextView getEffectView() {
        return effectView_label;
    }

    @Override
    public TextView getRetouchView() {
        return retouchView;
    }

    @Override
    public LinearLayout getRetouchColumnContainer() {
        return retouchColumnContainer;
    }

    @Override
    public TextView getAutoRetouchView() {
        return autoRetouchView;
    }

    /**
     * Switches the automatic retouch on and off.
     */
    @Override
    public void setAutoRetouch() {
        autoRetouch = effectView.getAutoRetouch() == 0 ? 1 : 0;
        effectView.setAutoRetouch(autoRetouch);
        autoRetouchView.setSelected(autoRetouch != 0);
        effectView.runCanvanThread();
    }

    @Override
    public TextView getCropRotateView() {
        return cropRotateView;
    }

    @Override
    public LinearLayout getCropRotateColumnContainer() {
        return cropRotateColumnContainer;
    }

    @Override
    public void setBrightness(int progress) {
        effectView.setBrightness(progress);
        effectView.runCanvanThread();
    }

    @Override
    public void setContrast(int progress) {
        effectView.setContrast(progress);
        effectView.runCanvanThread();
    }

    @Override
    public void setSaturation(int progress) {
        effectView.setSaturation(progress);
        effectView.runCanvanThread();
    }

    @Override
    protected void onDestroy() {
        if (effectView != null) {
            effectView.stopCanvasThread();
            effectView.removeBitmap();
        }
        super.onDestroy();
    }
}
