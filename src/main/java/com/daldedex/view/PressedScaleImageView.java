/*
 * Image view whose constructors all attach a PressedScaleTouchListener, so every instance plays
 * the press-scale effect without further setup.
 */
package com.daldedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressedScaleImageView extends ImageView {

    public PressedScaleImageView(Context context) {
        this(context, null);
    }

    public PressedScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so the listener is attached whichever constructor is
     * used.
     */
    public PressedScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpTouchListener();
    }

    private void setUpTouchListener() {
        setOnTouchListener(new PressedScaleTouchListener());
    }

}
