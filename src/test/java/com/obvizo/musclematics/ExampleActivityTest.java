/*
 * Opens ExampleActivity and checks that image1 holds a RoundedBitmapDrawable whose bitmap has a
 * fully opaque centre pixel (alpha 255).
 */
package com.obvizo.musclematics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;

import com.obvizo.musclematics.ui.createandeditworkout.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ExampleActivity's rounded placeholder image; its pixels are drawn only in native graphics mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleActivityTest {

    @Test
    public void showsTheRoundedPlaceholderImage() {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ImageView image = example.findViewById(R.id.image1);
        Bitmap shown = ((RoundedBitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel of the drawable's source bitmap is sampled, so a bitmap left blank
        // would fail with alpha 0.
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }
}
