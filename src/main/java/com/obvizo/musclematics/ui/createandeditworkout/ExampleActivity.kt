/*
 * Shows one image with rounded corners in two passes: roundCornerImage builds a copy of the
 * default image with only its top corners rounded, then onCreate wraps that copy in a
 * RoundedBitmapDrawable with all corners rounded by ImageRadius. The drawable replaces the bitmap
 * set just before it, so the view ends up showing the second pass applied on top of the first.
 */
package com.obvizo.musclematics.ui.createandeditworkout

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.obvizo.musclematics.R

class ExampleActivity : AppCompatActivity() {
    lateinit var image1: ImageView
    lateinit var imageBit: Bitmap
    var ImageRadius = 40f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_example)
        image1 = findViewById(R.id.image1)

        //Corner using bitmap
        val bmp = BitmapFactory.decodeResource(resources, R.drawable.default_image)
        imageBit = roundCornerImage(bmp, 40f)
        image1.setImageBitmap(imageBit)

        //corner using drawable
        val roundedDrawable = RoundedBitmapDrawableFactory.create(resources, imageBit)
        roundedDrawable.cornerRadius = ImageRadius
        roundedDrawable.setAntiAlias(true)
        image1.setImageDrawable(roundedDrawable)
    }

    /**
     * Masks raw to a shape: the shape is painted first, then raw is drawn with SRC_IN so each
     * pixel survives only where the shape already covers the canvas.
     */
    fun roundCornerImage(raw: Bitmap, round: Float): Bitmap {

        val width = raw.width
        val height = raw.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Starts fully transparent, so pixels outside the shape stay see-through in the ARGB_8888
        // result.
        canvas.drawARGB(0, 0, 0, 0)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#000000")
        val rect = Rect(0, 0, width, height)
        val rectF = RectF(rect)

        // Pairs are x,y radii per corner, clockwise from top-left: top corners rounded by round,
        // square bottom corners.
        val outerRadius = floatArrayOf(round, round,
                round, round,
                0f, 0f,
                0f, 0f)

        val r = RoundRectShape(outerRadius, rectF, outerRadius)
        val drawable = ShapeDrawable(r)
        drawable.bounds = rect
        drawable.draw(canvas)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // Source and destination rects are the same, so raw is copied at its own size without
        // scaling.
        canvas.drawBitmap(raw, rect, rect, paint)

        return result
    }
}
