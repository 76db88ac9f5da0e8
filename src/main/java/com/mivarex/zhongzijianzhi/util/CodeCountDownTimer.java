/*
 * Counts down a resend delay on a text view, showing the seconds left and keeping the view
 * disabled until the timer ends.
 */
package com.mivarex.zhongzijianzhi.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CodeCountDownTimer extends CountDownTimer {

    private OnFinishListener finishCallback;

    /**
     * Disables the view at once; bind it before start so every tick has a target.
     */
    public void bindTextView(TextView textview) {
        this.textView = textview;
        textView.setEnabled(false);
    }

    private TextView textView;

    public CodeCountDownTimer(long millisInFuture, long countDownInterval, OnFinishListener finishCallback) {
        super(millisInFuture, countDownInterval);
        this.finishCallback = finishCallback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the time left: 9,500 ms gives 9, shown as 已发送09S, while 12,000
        // ms gives 已发送12S.
        long sec = millisUntilFinished / 1000;
        String str = String.format("已发送%sS", sec >= 10 ? sec : "0" + sec);
        if (textView != null) {
            textView.setText(str);
        }
    }

    @Override
    public void onFinish() {
        // A supplied listener takes over; without one, the bound view is enabled again.
        if (finishCallback != null) {
            finishCallback.onTimerFinished();
        } else {
            textView.setEnabled(true);
        }
    }

    public interface OnFinishListener {

        void onTimerFinished();
    }

}
