package com.mivarex.zhongzijianzhi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.model.EvaluateType;

/**
 * One evaluation item scored with a slider from 0 to totalScore, its name above and the chosen
 * score beside it. The slider is locked when the item is not editable.
 */
public class SliderProgressLayout extends LinearLayout {

    private TextView nameView;
    private SeekBar seekBar;
    private TextView scoreView;
    private EvaluateType data;

    public SliderProgressLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_slider_progress, this);
        nameView = (TextView) findViewById(R.id.name);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        scoreView = (TextView) findViewById(R.id.score);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setData must come before any progress change, because data is read here.
                data.score = progress;
                scoreView.setText(String.format("%d分", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setData(EvaluateType data) {
        // Changing the maximum reports the current progress to the listener, which would
        // overwrite the given score.
        int score = data.score;
        this.data = data;
        nameView.setText(data.name);
        seekBar.setMax(data.totalScore);
        // A score above totalScore is clamped, and the listener stores the clamped value in
        // data.score.
        seekBar.setProgress(score);
        // Set directly as well, since the listener is not called when the progress does not
        // change.
        scoreView.setText(String.format("%d分", score));
        // Disabling blocks only touch; setProgress from code still works.
        seekBar.setEnabled(data.isEdit);
    }

    public long getTypeId() {
        return data.id;
    }

    public int getStarNum() {
        // Reads the slider, which matches data.score after any change.
        return seekBar.getProgress();
    }
}
