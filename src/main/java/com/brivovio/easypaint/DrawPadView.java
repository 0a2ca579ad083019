/*
 * Finger-painting view that records each touch-down-to-up gesture as a PathData in paths and
 * replays the whole list on every onDraw, while undo and redo move entries between paths and
 * pathsRedo. A precision mode shows a pointer: a line from a tip at (pX, pY) to a drag circle at
 * (X0, Y0), offset from the tip by circleParamX/Y, plus a rotate icon. Dragging the circle moves
 * the tip, and touching anywhere else starts a stroke at the tip, shifted by the finger's distance
 * from it. precision() only sets flags; the pointer geometry is built on the next onDraw, which
 * also zeroes the offsets.
 */
package com.brivovio.easypaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawPadView extends View {

    /**
     * Style codes taken by setStyle; ERASER draws a stroke in the current background color.
     */
    public static final int STROKE = 1, ERASER = 3, FILL = 2;
    /**
     * Static, so paintWidth and paintStyle are shared by every instance; init resets both.
     */
    private static int paintWidth = 3;
    private static Paint.Style paintStyle;
    private Paint paint;
    private Path path;
    private Paint bitmapPaint;
    private Bitmap cacheBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap bitmapRotate;

    private Paint pointerPaint;
    private Paint porterPaint = new Paint();
    private Path pointer;

    private ArrayList<PathData> paths = new ArrayList<PathData>();
    private ArrayList<PathData> pathsRedo = new ArrayList<PathData>();

    /**
     * pX/pY hold the last stroke point in drawing coordinates, or the finger while the circle is
     * dragged; X0/Y0 is the circle centre; pXRedo/pYRedo keep the tip that undo replaced, for
     * redo.
     */
    private float pX, pY, X0, Y0, pXRedo, pYRedo;
    /**
     * Gap between the finger and the point actually drawn; subtracted from every touch coordinate
     * while drawing.
     */
    private float offsetX, offsetY;
    /**
     * Start of the latest stroke begun from precision mode; undo moves the tip back here.
     */
    private float lastPointerX, lastPointerY;
    /**
     * Vector from tip to circle centre; the defaults place the circle 150 px left of and below the
     * tip.
     */
    private float circleParamX, circleParamY;

    private Point point; //end point of a stroke, drawn as a dot

    private int width, height;
    /**
     * TRANSPARENT in notEraserColor means no drawing color is stashed.
     */
    private int paintColor, backgroundColor = Color.WHITE, notEraserColor = Color.TRANSPARENT;
    private int pointerSize = 1, pointerColor = Color.BLACK;
    private boolean precision, precisionMove, postPrecision, initPointer, horizontal, precisionMoveDone, pointerKeepVisible;
    /**
     * Radius of the drag circle and half-side of its square hit area.
     */
    private final int r = 30;

    public DrawPadView(Context context) {
        super(context);
        init();
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        bitmapPaint = new Paint();

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);

        paintColor = Color.BLACK;
        paint.setColor(paintColor);

        paintStyle = Paint.Style.STROKE;
        paint.setStyle(paintStyle);

        paintWidth = 3;
        paint.setStrokeWidth(paintWidth);

        pointer = new Path();

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);
        pointerPaint.setColor(pointerColor);
        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointerPaint.setStrokeWidth(pointerSize);

        circleParamX = -150;
        circleParamY = 150;

        // Its width and height also set the icon's hit area in onTouchEvent.
        bitmapRotate = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rotate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                if (precision) {

                    // The icon is centred on (X0, Y0 - circleParamY), the same place onDraw draws
                    // it, so this test is checked first.
                    if (event.getX() > X0 - bitmapRotate.getWidth() / 2 && event.getX() < X0 + bitmapRotate.getWidth() / 2
                            && event.getY() > Y0 - (circleParamY + bitmapRotate.getHeight() / 2) && event.getY() < Y0 - (circleParamY - bitmapRotate.getHeight() / 2))
                        rotate();

                    else if (event.getX() > X0 - r && event.getX() < X0 + r && event.getY() > Y0 - r && event.getY() < Y0 + r) {
                        // A touch inside the 60 px square around the circle centre starts a drag;
                        // pX/pY take the centre so MOVE deltas apply to it.
                        precisionMove = true;
                        pX = X0;
                        pY = Y0;
                    } else {
                        // Any other touch leaves precision mode and starts a stroke at the tip,
                        // offset by the finger's distance from it.
                        precisionMove = false;
                        precision = false;

                        if (precisionMoveDone) {
                            // After a drag, ACTION_UP has set pX/pY back from the circle centre to
                            // the tip. With the tip at (500,500), a touch at (600,700) gives an
                            // offset of (100,200).
                            offsetX = event.getX() - pX;
                            offsetY = event.getY() - pY;
                        } else {
                            offsetX = event.getX() - pX;
                            offsetY = event.getY() - pY;
                        }

                        pathsRedo.clear();
                        path = new Path();
                        // The end dot starts at the first point and is moved on ACTION_UP.
                        point = new Point((int) (event.getX() - offsetX), (int) (event.getY() - offsetY));
                        PathData fp = new PathData(paintColor, paintStyle, paintWidth, path, point);
                        paths.add(fp);

                        path.reset();
                        path.moveTo(event.getX() - offsetX, event.getY() - offsetY);
                        // Saved so undo can put the pointer back where this stroke began.
                        lastPointerX = event.getX() - offsetX;
                        lastPointerY = event.getY() - offsetY;
                        pX = event.getX() - offsetX;
                        pY = event.getY() - offsetY;
                    }
                } else {
                    // Plain stroke start, using whatever offset is current.
                    pathsRedo.clear();
                    path = new Path();
                    point = new Point((int) (event.getX() - offsetX), (int) (event.getY() - offsetY));
                    PathData fp = new PathData(paintColor, paintStyle, paintWidth, path, point);
                    paths.add(fp);
                    path.reset();
                    path.moveTo(event.getX() - offsetX, event.getY() - offsetY);
                    pX = event.getX() - offsetX;
                    pY = event.getY() - offsetY;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (precision) {
                    if (precisionMove) {
                        // The whole pointer shape moves by the finger's delta, so tip and circle
                        // stay the same distance apart.
                        pointer.offset(event.getX() - pX, event.getY() - pY);
                        X0 += event.getX() - pX;
                        Y0 += event.getY() - pY;
                        pX = event.getX();
                        pY = event.getY();
                        precisionMoveDone = true;

                        // If the circle leaves the view, the tip jumps to the view centre and the
                        // pointer is rebuilt there.
                        if (X0 < 0 || X0 > width || Y0 < 0 || Y0 > height) {
                            pX = width / 2;
                            pY = height / 2;
                            precision();
                        }
                    }
                } else {
                    // Smoothing: the previous point is the control point and the curve ends
                    // halfway to the new point. From (100,100) with the finger at (120,110) and
                    // zero offset, the end is (110,105).
                    float dx = Math.abs(event.getX() - pX);
                    float dy = Math.abs(event.getY() - pY);

                    if (dx >= 0 || dy >= 0) {
                        path.quadTo(pX, pY, (event.getX() + pX - offsetX) / 2, (event.getY() + pY - offsetY) / 2);

                        // With a persistent pointer, it follows the drawn point by the same delta.
                        if (postPrecision && pointerKeepVisible)
                            pointer.offset(event.getX() - offsetX - pX, event.getY() - offsetY - pY);

                        pX = event.getX() - offsetX;
                        pY = event.getY() - offsetY;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!precision) {
                    // The stroke ends exactly under the finger, and the end dot moves there.
                    path.lineTo(event.getX() - offsetX, event.getY() - offsetY);
                    point.set((int) (event.getX() - offsetX), (int) (event.getY() - offsetY));
                    // Re-entering precision rebuilds the pointer at the last tracked point in
                    // pX/pY.
                    if (postPrecision)
                        precision();
                } else if (precisionMove) {
                    // A touch on the circle left pX/pY on its centre; they go back to the tip.
                    pX = X0 - circleParamX;
                    // Ends a circle drag: pX/pY change back from the circle centre to the tip.
                    pY = Y0 - circleParamY;
                }
                break;

        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // The image is stretched to the full view size.
        if (backgroundBitmap != null)
            canvas.drawBitmap(backgroundBitmap, null, new RectF(0, 0, width, height), bitmapPaint);
        else
            canvas.drawColor(backgroundColor);

        // One Paint is reconfigured for each entry, because every stroke stores its own color,
        // style and width.
        for (PathData fp : paths) {
            paint.setColor(fp.color);
            paint.setStyle(fp.paintStyle);
            paint.setStrokeWidth(fp.strokeWidth);
            canvas.drawPath(fp.path, paint);

            // A dot at the end point lets a tap with no movement still leave a mark. Before KitKat
            // a filled circle is drawn instead; a width of 10 gives radius 4.
            if (fp.paintStyle == Paint.Style.STROKE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    canvas.drawPoint(fp.point.x, fp.point.y, paint);
                else {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(fp.point.x, fp.point.y, (fp.strokeWidth - 2) / 2.0f, paint);
                    paint.setStyle(Paint.Style.STROKE);
                }
        }

        if (precision) {
            if (initPointer) {
                // Pointer build: with the tip at (500,500) and offsets (-150,150), the circle
                // centre lands at (350,650).
                pointer.reset();
                offsetX = offsetY = 0;
                pointer.moveTo(pX, pY);
                X0 = pX + circleParamX;
                Y0 = pY + circleParamY;

                // If the circle would fall outside the view, rotate() flips one sign and calls
                // precision(), which invalidates; returning skips the rest of this frame, and the
                // next draw tries the new position.
                if (X0 < 0 || X0 > width || Y0 < 0 || Y0 > height) {
                    rotate();
                    return;
                }
                pointer.lineTo(X0, Y0);
                pointer.addCircle(X0, Y0, r, Path.Direction.CW);
                initPointer = false;
                // postPrecision marks that a pointer has been built, so later strokes return to
                // precision mode.
                postPrecision = true;
            }
            canvas.drawPath(pointer, pointerPaint);
            canvas.drawBitmap(bitmapRotate, X0 - bitmapRotate.getWidth() / 2, Y0 - (circleParamY + bitmapRotate.getHeight() / 2), porterPaint);
        }
        // After leaving precision mode to draw, the pointer stays on screen only if
        // setPointerVisible(true) was called.
        if (postPrecision && pointerKeepVisible)
            canvas.drawPath(pointer, pointerPaint);

        // cacheBitmap is drawn last, on top of the strokes.
        canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
        canvas.restore();
    }

    //getters & setters

    public void setColor(int color) {
        paintColor = color;
        paint.setColor(paintColor);
    }

    public void setPaintWidth(int width) {
        paintWidth = width;
        paint.setStrokeWidth(paintWidth);
    }

    /**
     * An unknown code leaves the style unchanged but still reapplies it to paint.
     */
    public void setStyle(int style) {
        switch (style) {
            case ERASER:
                paintStyle = Paint.Style.STROKE;
                // The stash happens only once, so a second ERASER call cannot overwrite the saved
                // color with the background color.
                if (notEraserColor == Color.TRANSPARENT)
                    notEraserColor = paintColor;
                paintColor = backgroundColor;
                break;
            case STROKE:
                paintStyle = Paint.Style.STROKE;
                if (notEraserColor != Color.TRANSPARENT) {
                    paintColor = notEraserColor;
                    notEraserColor = Color.TRANSPARENT;
                }
                break;
            case FILL:
                paintStyle = Paint.Style.FILL;
                if (notEraserColor != Color.TRANSPARENT) {
                    paintColor = notEraserColor;
                    notEraserColor = Color.TRANSPARENT;
                }
                break;
        }
        paint.setStyle(paintStyle);
    }

    /**
     * Also drops precision mode and any finger offset, so the next touch draws directly under the
     * finger.
     */
    public void clearScreen() {
        backgroundBitmap = null;
        backgroundColor = Color.WHITE;

        paths.clear();
        pathsRedo.clear();

        precision = precisionMove = precisionMoveDone = postPrecision = false;

        offsetX = offsetY = 0;
        invalidate();
    }

    /**
     * Moves the newest stroke to the redo list and returns how many strokes remain. When the
     * pointer is active, the current tip is saved for redo and the tip moves back to where the
     * last precision stroke began.
     */
    public int undo(){
        if (paths.size() != 0) {
            pathsRedo.add(paths.get(paths.size() - 1));
            paths.remove(paths.size() - 1);

            if (postPrecision) {
                precisionOff();
                pXRedo = pX;
                pYRedo = pY;
                pX = lastPointerX;
                pY = lastPointerY;
                precision();
            }
            invalidate();
        }

        return paths.size();
    }

    /**
     * Mirror of undo: restores the newest undone stroke, moves the tip back to the one undo saved,
     * and returns how many undone strokes remain.
     */
    public int redo() {
        if (pathsRedo.size() != 0) {
            paths.add(pathsRedo.get(pathsRedo.size() - 1));
            pathsRedo.remove(pathsRedo.get(pathsRedo.size() - 1));

            if (postPrecision) {
                precisionOff();
                pX = pXRedo;
                pY = pYRedo;
                precision();
            }
            invalidate();
        }

        return pathsRedo.size();
    }

    /**
     * Building the pointer is deferred to onDraw through initPointer; postPrecision stays false
     * until that build succeeds.
     */
    public void precision() {
        precision = true;
        initPointer = true;
        precisionMove = precisionMoveDone = postPrecision = false;
        invalidate();
    }

    public void precisionOff() {
        precision = precisionMove = precisionMoveDone = postPrecision = false;
        offsetX = offsetY = 0;
        invalidate();
    }

    /**
     * Flips Y, then X, in turn, so the circle cycles through four corners: (-150,150),
     * (-150,-150), (150,-150), (150,150), then back.
     */
    public void rotate() {
        if (!horizontal) {
            circleParamY = -circleParamY;
            horizontal = true;
        } else {
            circleParamX = -circleParamX;
            horizontal = false;
        }
        precision();
    }

    public void load(Bitmap selectedImage) {
        backgroundBitmap = selectedImage;
        backgroundColor = Color.WHITE;

        invalidate();
    }

    /**
     * Slider value p puts the circle at (-(p+100), p+100); p = 50 gives the (-150,150) default.
     * The rotation cycle restarts from its first step.
     */
    public void setCircleParams(int progress) {
        circleParamX = -(progress + 100);
        circleParamY = (progress + 100);
        horizontal = false;
        initPointer = true;
        invalidate();
    }

    /**
     * Slider value 0 gives a 1 px pointer line.
     */
    public void setPointerSize(int progress) {
        pointerSize = progress + 1;
        pointerPaint.setStrokeWidth(pointerSize);
        initPointer = true;
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerColor = color;
        // porterPaint becomes the same object as pointerPaint, so the SRC_IN filter tints both the
        // pointer and the rotate icon with pointerColor.
        porterPaint = pointerPaint;
        porterPaint.setColorFilter(new PorterDuffColorFilter(pointerColor, PorterDuff.Mode.SRC_IN));
        initPointer = true;
        invalidate();
    }

    public boolean getPrecision() {
        return precision;
    }

    /**
     * Read in onTouchEvent and onDraw, so it takes effect on the next event or redraw.
     */
    public void setPointerVisible(boolean visible) {
        pointerKeepVisible = visible;
    }

    /**
     * super is not called; onDraw paints this color itself and drops any loaded image.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundBitmap = null;
        invalidate();
    }

    /**
     * Returns the view's own list, not a copy.
     */
    public ArrayList<PathData> getPaths() {
        return this.paths;
    }

    /**
     * Does not invalidate, so the new strokes appear on the next redraw.
     */
    public void setPaths(ArrayList<PathData> currentPaths) {
        this.paths = currentPaths;
    }

    public ArrayList<PathData> getPathsRedo() {
        return this.pathsRedo;
    }

    public void setPathsRedo(ArrayList<PathData> currentPathsRedo) {
        this.pathsRedo = currentPathsRedo;
    }

}
