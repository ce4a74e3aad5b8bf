package com.obvizo.musclematics.ui.tourscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obvizo.musclematics.R;

public class TourScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes after super.onCreate, which sets up the AppCompat delegate that
        // inflates the layout.
        setContentView(R.layout.activity_tour_screen);
    }
}
