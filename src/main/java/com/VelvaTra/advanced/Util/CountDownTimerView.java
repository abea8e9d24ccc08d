/*
 * Shows a millisecond count as minutes and zero-padded seconds, using a fixed US locale so the
 * digits do not change with the device's language.
 */
package com.VelvaTra.advanced.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A TextView that shows a time in milliseconds as m:ss.
 */
public class CountDownTimerView extends TextView {

    public CountDownTimerView(Context context) {
        super(context);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int milliseconds) {
        // Integer division drops the leftover milliseconds, so 125999 gives 125 seconds and shows
        // 2:05.
        int seconds = milliseconds / 1000;
        setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
