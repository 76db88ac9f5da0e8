/*
 * Keeps a row of star ImageViews in step with one EvaluateType. setData rebuilds the row and
 * paints it. A tap on an editable star writes that star's number into the same object's score and
 * repaints. getTypeId and getStarNum read that object back, so setData must be called before them.
 */
package com.mivarex.zhongzijianzhi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.model.EvaluateType;

/**
 * One evaluation item scored with a row of stars: its name, then totalScore stars of which the
 * first score are lit. While the item is editable a tap on a star sets the score to that star.
 */
public class StarProgressLayout extends LinearLayout {

    private TextView nameView;
    private LinearLayout starsLayout;
    /**
     * This is the caller's object, not a copy, so taps change its score in place.
     */
    private EvaluateType data;

    public StarProgressLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_star_progress, this);
        nameView = (TextView) findViewById(R.id.name);
        starsLayout = (LinearLayout) findViewById(R.id.stars);
    }

    public void setData(EvaluateType data) {
        this.data = data;
        nameView.setText(data.name);
        // Clearing the old stars lets a second setData replace them; a totalScore of zero or less
        // leaves the row empty.
        starsLayout.removeAllViews();
        for (int i = 0; i < data.totalScore; i++) {
            ImageView star = new ImageView(getContext());
            star.setPadding(6, 0, 6, 0);
            // Each star keeps its own number: the third star (i = 2) sets score 3.
            final int score = i + 1;
            if (data.isEdit) {
                star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStarNum(score);
                    }
                });
            }
            starsLayout.addView(star);
        }
        showStars();
    }

    private void setStarNum(int score) {
        data.score = score;
        showStars();
    }

    private void showStars() {
        // Star i is lit while i < score, so a score of 3 lights the first three stars and a score
        // above the star count lights them all.
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            ((ImageView) starsLayout.getChildAt(i)).setImageResource(i < data.score
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    public long getTypeId() {
        return data.id;
    }

    public int getStarNum() {
        return data.score;
    }
}
