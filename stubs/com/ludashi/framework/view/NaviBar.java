package com.ludashi.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the framework library's navigation bar: a back control and a title in a row; a tap on
 * the back control goes to the listener.
 */
public class NaviBar extends LinearLayout {

    public interface OnNaviBarListener {
        void onBack();
    }

    public final TextView backView;
    public final TextView titleView;
    private OnNaviBarListener listener;

    public NaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backView = new TextView(context);
        backView.setText("<");
        backView.setPadding(24, 24, 24, 24);
        titleView = new TextView(context);
        addView(backView);
        addView(titleView);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    public void setListener(OnNaviBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
