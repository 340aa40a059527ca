// Stand-in for the ripple animation library's view: a circle that shows while it runs.
package com.rodolfonavalon.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rodolfonavalon.shaperipplelibrary.model.Circle;

public class ShapeRipple extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(80, 63, 81, 181));
    }

    /**
     * Shape, duration and interval are ignored; the view draws one still circle, not the library's
     * animated ripples.
     */
    public void setRippleShape(Circle shape) {
    }

    public void setRippleDuration(int durationMs) {
    }

    public void setRippleInterval(float interval) {
    }

    public void startRipple() {
        setVisibility(VISIBLE);
    }

    public void stopRipple() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
