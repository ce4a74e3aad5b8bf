/*
 * Shows a string in a TextView with wider gaps between its characters by putting a narrowed
 * non-breaking space between each pair, then displays it in capitals.
 */
package com.obvizo.musclematics.ui.tutorials;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

public class LetterSpacingUtils {

    public class LetterSpacing {
        public static final float NORMAL = 0f;
        public static final float BIG = 0.05f;
        public static final float BIGGEST = 0.2f;
        public static final float NORMALBIG = 0.2f;
    }

    public static void applyLetterSpacing(String letters, TextView view) {

        // Interleave lowercased letters with non-breaking spaces
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < letters.length(); i++) {
            builder.append(("" + letters.charAt(i)).toLowerCase());
            // A space goes only between characters, so "ab" becomes a, space, b with length 3, and
            // an empty string gives empty text.
            if(i+1 < letters.length())
                builder.append("\u00A0");
        }

        SpannableString finalLetters = new SpannableString(builder.toString());
        // Shrink each inserted space horizontally to control the spacing width
        if (builder.toString().length()>1)
            for (int i = 1; i < builder.toString().length(); i+=2) {
                // Spaces sit only at odd indices, so stepping by two from 1 shrinks each one to
                // 0.12 of its normal width.
                finalLetters.setSpan(new ScaleXSpan(0.120000005f), i, i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        view.setText(finalLetters, TextView.BufferType.SPANNABLE);
        view.setAllCaps(true);
    }
}
