/*
 * Holds one stroke's color, style, width, geometry and end dot, and converts it to and from a
 * Parcel. The write and read steps go in the same order: two ints, the Point, the style ordinal,
 * then contour arrays until a null. The path comes back as straight segments between the sampled
 * points.
 */
package com.brivovio.easypaint;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

class PathData implements Parcelable {
    Paint.Style paintStyle;
    int color;
    int strokeWidth;
    Path path;
    Point point;

    PathData(int color, Paint.Style paintStyle, int strokeWidth, Path path, Point point) {
        this.color = color;
        this.paintStyle = paintStyle;
        this.strokeWidth = strokeWidth;
        this.path = path;
        this.point = point;
    }

    protected PathData(Parcel in) {
        color = in.readInt();
        strokeWidth = in.readInt();
        point = in.readParcelable(Point.class.getClassLoader());
        // The ordinal indexes Paint.Style.values(), so it depends on that enum's declaration
        // order.
        paintStyle = Paint.Style.values()[in.readInt()];
        path = new Path();
        // Each array holds one contour: the first pair is a moveTo, and each later pair is a
        // lineTo.
        for (float[] points = in.createFloatArray(); points != null; points = in.createFloatArray()) {
            path.moveTo(points[0], points[1]);
            for (int i = 2; i < points.length; i += 2)
                path.lineTo(points[i], points[i + 1]);
        }
    }

    public static final Creator<PathData> CREATOR = new Creator<PathData>() {
        @Override
        public PathData createFromParcel(Parcel in) {
            return new PathData(in);
        }

        @Override
        public PathData[] newArray(int size) {
            return new PathData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        dest.writeInt(strokeWidth);
        dest.writeParcelable(point, flags);
        dest.writeInt(paintStyle.ordinal());
        // A Path has no parcel form, so each contour is written as points 1 px apart along it,
        // and a null array ends the list. A tap's contour has no length and only its dot is kept.
        PathMeasure measure = new PathMeasure(path, false);
        float[] position = new float[2];
        do {
            if (measure.getLength() > 0) {
                // Samples fall at each whole pixel plus the contour's end. A length of 3.5 gives 5
                // points, at distances 0, 1, 2, 3 and min(4, 3.5) = 3.5.
                float[] points = new float[2 * ((int) measure.getLength() + 2)];
                for (int i = 0; i < points.length; i += 2) {
                    measure.getPosTan(Math.min(i / 2, measure.getLength()), position, null);
                    points[i] = position[0];
                    points[i + 1] = position[1];
                }
                dest.writeFloatArray(points);
            }
        } while (measure.nextContour());
        dest.writeFloatArray(null);

    }
}
