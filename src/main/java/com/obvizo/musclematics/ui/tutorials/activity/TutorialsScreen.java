package com.obvizo.musclematics.ui.tutorials.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.ui.tutorials.LetterSpacingUtils;

/**
 * The first-run tour, started for a result by SplashActivity. Finishing it with the button returns
 * RESULT_OK, so the splash marks the tour as seen. Backing out returns RESULT_CANCELED and the tour
 * shows again on the next launch.
 */
public class TutorialsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes after super.onCreate, which sets up the AppCompat delegate that
        // inflates the layout.
        setContentView(R.layout.activity_tour_screen);

        TextView title = (TextView) findViewById(R.id.tour_title);
        LetterSpacingUtils.applyLetterSpacing(getString(R.string.tour_title), title);

        Button finishTour = (Button) findViewById(R.id.finish_tour);
        finishTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
