/*
 * Dialog with a title and a single text field prefilled from the arguments; the left button closes
 * it and the right button returns the typed text through the callback. The minlength–maxlength
 * check applies only when both are nonzero, and a maxlength above zero also caps typing with a
 * LengthFilter.
 */
package com.mivarex.zhongzijianzhi.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseDialogFragment;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

/**
 * 编辑弹窗
 */
public class MineEditFragment extends BaseDialogFragment {

    private TextView titleView;
    private EditText editView;
    private TextView leftView;
    private TextView rightView;

    private int maxLength;
    private int minLength;

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_edit;
    }

    @Override
    protected void initView(View root) {
        // Touches outside the dialog do not close it; the buttons do.
        getDialog().setCanceledOnTouchOutside(false);

        editView = root.findViewById(R.id.edit);
        titleView = root.findViewById(R.id.title);
        leftView = root.findViewById(R.id.left);
        rightView = root.findViewById(R.id.right);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();

        if(args != null){
            // Missing keys read as 0, which turns the length check off.
            maxLength = args.getInt("maxlength");
            minLength = args.getInt("minlength");
            editView.setText(args.getString("content"));
            titleView.setText(args.getString("title"));

            if(args.getBoolean("inputNumber")){
                editView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // The filter is installed after setText, so prefilled content longer than maxLength is
            // kept, and the check on confirm catches it.
            if(maxLength > 0) {
                editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        }

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editView.getText().toString();
                // With either bound at 0, any text is accepted, including an empty one.
                if(maxLength == 0 || minLength == 0){
                    dismissDialog();
                    if(callback != null) callback.onResult(content);
                } else {
                    // Example: with minlength 2 and maxlength 10, "a" shows the toast and the
                    // dialog stays open, while "ab" is returned.
                    if(content.length() < minLength || content.length()> maxLength){
                        ToastUtils.show(getContext(), "输入格式不正确");
                    }else{
                        dismissDialog();
                        if(callback != null) callback.onResult(content);
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no call super
    }
}
