package com.obvizo.musclematics.ui.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.obvizo.musclematics.R;

/**
 * Shown by BaseActivity.startNoInternetActivity when a screen has neither a connection nor a
 * local copy to show. The screen that opened it has already finished, so retry simply closes this
 * one and the user goes back to where they came from and tries again.
 */
public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        Button retry = (Button) findViewById(R.id.retry_btn);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
