/*
 * A NestedScrollView whose height is capped by the maxHeight layout attribute: the attribute
 * constructors read it once, and onMeasure replaces the parent's height constraint with an AT_MOST
 * limit of that size.
 */
package com.telvoro.fractioncalculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class MaxHeightNestedScrollView extends androidx.core.widget.NestedScrollView {

    private final int defaultHeight = 0;
    private int maxHeight;

    public MaxHeightNestedScrollView(Context context) {
        super(context);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview, so maxHeight stays 0 there.
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }


    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightNestedScrollView);
            maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightNestedScrollView_maxHeight, defaultHeight);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded; for example, maxHeight 300px lets content measure
        // up to 300px whatever the parent offered, and without the attribute the limit is 0.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
