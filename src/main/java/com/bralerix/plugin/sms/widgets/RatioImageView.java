/*
 * Keeps the width that the parent allows and sets the height to half of it, so the view always
 * keeps a 2:1 shape whatever height the layout asks for.
 */
package com.bralerix.plugin.sms.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose height is its width times RATIO.
 */
public class RatioImageView extends AppCompatImageView {

    private static final float RATIO = 0.5f;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first to settle the width under the parent's spec, and the height
        // it chose is then replaced; a width of 360 px gives 180 px, and the cast drops any
        // fraction.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) (width * RATIO));
    }
}
