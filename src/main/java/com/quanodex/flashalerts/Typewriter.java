/*
 * Text view that shows a string one character at a time, posting a runnable on its handler at a
 * fixed delay until the full text is showing. animateText restarts the sequence and
 * setCharacterDelay changes the pace.
 */
package com.quanodex.flashalerts;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Typewriter extends AppCompatTextView {

    private final Handler handler = new Handler();
    private long delay;
    private CharSequence text;
    private int index;


    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default pace is 500 ms per character until setCharacterDelay is called.
        delay = 500L;
    }
    public void animateText(CharSequence text) {
        this.text = text;
        this.index = 0;
        setText("");
        // Removing any pending tick first stops a second call from running two typing chains at
        // once.
        handler.removeCallbacks(typeRunnable);
        handler.postDelayed(typeRunnable, delay);}

    // shows one more character per tick until the whole text is visible
    private final Runnable typeRunnable = new Runnable() {
        @Override
        public void run() {
            // The first tick shows an empty string; for "Hi" the ticks show "", "H", "Hi", and
            // index then reaches 3, which is greater than the length 2, so no further tick is
            // posted.
            setText(text.subSequence(0, index++));
            if(index <= text.length()) handler.postDelayed(typeRunnable, delay);}
    };

    /**
     * The delay is read at each post, so a change also affects an animation that is already
     * running.
     */
    public void setCharacterDelay(long delay) {
        this.delay = delay;
    }
}
