package com.brivovio.easypaint;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stroke's colour, style, width, path and end dot.
 */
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

    }
}
