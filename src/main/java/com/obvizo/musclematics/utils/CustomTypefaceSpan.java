/*
 * Styles a run of text with a given typeface, color and size, in the same way for both measuring
 * and drawing. This keeps the space laid out for the text matching what is painted.
 */
package com.obvizo.musclematics.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;
    private int color;
    private int size;
    private Context context;

    /**
     * size is in scaled pixels, and color is a packed ARGB int passed straight to the paint.
     */
    public CustomTypefaceSpan(Context context, String family, Typeface type, int color, int size) {
        super(family);
        newType = type;
        this.color = color;
        this.size = size;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(context, ds, newType, color, size);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(context, paint, newType, color, size);
    }

    private static void applyCustomTypeFace(Context context, Paint paint, Typeface tf, int color, int size) {
        int oldStyle;
        // Converts scaled pixels to pixels. For example, 14 at a scaledDensity of 3.0 gives 42 px.
        float scaledTextSize = size * context.getResources().getDisplayMetrics().scaledDensity;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Style bits the old paint had but the new typeface lacks are imitated. For example, an
        // old BOLD_ITALIC (3) with a NORMAL typeface (0) gives 3, so fake bold and a skew of -0.25
        // are both applied.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setColor(color);
        paint.setTypeface(tf);
        paint.setTextSize(scaledTextSize);
    }
}
