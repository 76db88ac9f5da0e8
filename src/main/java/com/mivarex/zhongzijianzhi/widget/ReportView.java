package com.mivarex.zhongzijianzhi.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.model.rep.ProjectKindDetail;
import com.mivarex.zhongzijianzhi.util.MoneyFormatter;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

/**
 * One product row of the sales report: the product name and the number sold, which is written back
 * into the row's ProjectKindDetail as it is typed.
 */
public class ReportView extends LinearLayout {

    private TextView nameView;
    private EditText countEdit;
    private ProjectKindDetail data;
    private OnTextChangeListener textChangeListener;

    public ReportView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_report, this);
        nameView = (TextView) findViewById(R.id.name);
        countEdit = (EditText) findViewById(R.id.count);
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as 0 sold.
                if (data != null) {
                    // Non-numeric text, such as a lone minus sign, is also stored as 0.
                    data.count = MoneyFormatter.parseLong(s.toString(), 0L);
                }
                // Runs after data.count is updated, so the listener reads the new value.
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged();
                }
            }
        });
    }

    public void setData(ProjectKindDetail data) {
        // data must be assigned before the setText below. That call fires the watcher, which
        // writes the field back into this object, so a negative count becomes 0.
        this.data = data;
        nameView.setText(data.name);
        // A count the server already holds is shown for editing; 0 leaves the field empty.
        countEdit.setText(data.count > 0 ? String.valueOf(data.count) : "");
    }

    public ProjectKindDetail getData() {
        return data;
    }

    public void setTextChange(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /**
     * A row is valid once a number is entered; an empty one names its product in a toast.
     */
    public boolean isValid() {
        // Only emptiness is checked. Text that is not a number passes here and was stored as 0.
        if (TextUtils.isEmpty(countEdit.getText().toString())) {
            // setData must have been called, since the toast reads data.name.
            ToastUtils.show(getContext(), String.format("请输入%s的销量", data.name));
            return false;
        }
        return true;
    }

    public interface OnTextChangeListener {
        void onTextChanged();
    }
}
