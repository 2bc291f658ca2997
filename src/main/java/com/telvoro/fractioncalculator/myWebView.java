/*
 * A WebView that allows only horizontal scrolling. It listens to its own touches, consumes any
 * event with two or more pointers, and pins the y of every later single-pointer event to the y
 * recorded at touch-down before the WebView handles it. The vertical scroll bar is also turned
 * off.
 */
package com.telvoro.fractioncalculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class myWebView extends WebView implements View.OnTouchListener {

    private float touchDownX, touchDownY;

    public myWebView(Context context) {
        super(context);
        makeHorizontalScrollOnly();
    }

    public myWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        makeHorizontalScrollOnly();
    }
    public myWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        makeHorizontalScrollOnly();
    }
    private void makeHorizontalScrollOnly() {
        setOnTouchListener(this);
        setVerticalScrollBarEnabled(false);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the WebView never receives multi-pointer gestures
        // such as pinches.
        if (event.getPointerCount() > 1) {
            //Multi touch detected
            return true;
        }
        // Pointer-down and pointer-up actions only arrive with two or more pointers, which were
        // already returned above, so the action is not masked.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // save the y coordinate
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // keep y at the down coordinate
                event.setLocation(event.getX(), touchDownY);
                break;
        }
        // Returning false passes the adjusted event on to the WebView's own handling.
        return false;
    }
}
