/*
 * Renders views into ARGB_8888 bitmaps and stacks bitmaps vertically into one image. The
 * createImage variants draw at the view's current size or at a given size, laying out a view that
 * has no size yet first. createHintImage always forces the given size. All three end in draw, and
 * layout measures with exact specs before placing the view at the origin.
 */
package com.oblefen.weather.ui.weather.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把 View 画成 Bitmap，并把几张 Bitmap 竖直拼接成一张（分享图）。
 */
public class GenerateImageUtils {

    /** 按 View 当前的大小截图。 */
    public static Bitmap createImage(View view) {
        // A view not yet laid out has zero size, and Bitmap.createBitmap throws for a zero width
        // or height.
        return draw(view, view.getWidth(), view.getHeight());
    }

    /** 截图到 width×height；还没布局过的 View 先按这个大小布局。 */
    public static Bitmap createImage(View view, int width, int height) {
        // Either side being 0 counts as not laid out. A view already laid out at another size is
        // drawn unchanged into the width×height bitmap, cropped or left transparent at the edges.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            layout(view, width, height);
        }
        return draw(view, width, height);
    }

    /** 给没有挂到界面上的 View（如 inflate 出来的）按 width×height 布局后截图。 */
    public static Bitmap createHintImage(View view, int width, int height) {
        layout(view, width, height);
        return draw(view, width, height);
    }

    /** 竖直拼接，null 的跳过，宽取最宽的一张。 */
    public static Bitmap addBitmap(Bitmap... bitmaps) {
        int width = 0;
        int height = 0;
        for (Bitmap b : bitmaps) {
            if (b != null) {
                width = Math.max(width, b.getWidth());
                height += b.getHeight();
            }
        }
        // With no bitmaps, or only nulls, the size is 0×0, which createBitmap rejects with an
        // exception.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int top = 0;
        for (Bitmap b : bitmaps) {
            if (b != null) {
                // Each bitmap starts at the left edge, so a narrower one leaves transparency on
                // its right. Widths 100 and 80 give a 100-wide result with a 20 px empty strip
                // beside the second bitmap.
                canvas.drawBitmap(b, 0, top, null);
                top += b.getHeight();
            }
        }
        return result;
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
