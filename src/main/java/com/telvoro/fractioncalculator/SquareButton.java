/*
 * A button that measures normally, then sets its height equal to its measured width so it is
 * always square; for example, 120px wide gives 120px tall.
 */
package com.telvoro.fractioncalculator;

import android.content.Context;
import android.util.AttributeSet;

public class SquareButton extends androidx.appcompat.widget.AppCompatButton{
    public SquareButton(Context context) {
        super(context);
    }
    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
