/*
 * Shows the current brush width as a centred dot, redrawn on each setStrokeWidth call.
 */
package com.brivovio.easypaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SizePreview extends View {

    private Paint paint;
    private int height, width;
    private int paintWidth = 3;

    public SizePreview(Context context) {
        super(context);
    }

    public SizePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // A width above 1 draws a filled circle of that diameter; 1 or less draws a single point.
        // The paint is created in onSizeChanged.
        if(paintWidth > 1)
            canvas.drawCircle(width / 2, height / 2, paintWidth / 2.0f, paint);
        else
            canvas.drawPoint(width / 2, height /2, paint);
    }

    public void setStrokeWidth(int size) {
        paintWidth = size;
        invalidate();
    }
}
