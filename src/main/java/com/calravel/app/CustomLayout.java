package com.calravel.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row layout of the app's own settings rows (e.g. the alarm and sleep timer rows in
 * {@code app__layout_timer}).
 */
public class CustomLayout extends LinearLayout {

    public CustomLayout(Context context) {
        super(context);
    }

    /**
     * The constructor used when the layout is inflated from XML.
     */
    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
