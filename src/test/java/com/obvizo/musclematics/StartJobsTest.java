package com.obvizo.musclematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Muscles;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.ui.splash.SplashActivity;
import com.obvizo.musclematics.ui.tutorials.activity.TutorialsScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

/** A1-A3: start, splash routing with master data, the tutorial. */
public class StartJobsTest extends JobTestBase {

    @Test
    public void firstRunFetchesMasterDataThenTutorialThenSignUp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(2500);
        Intent tour = awaitStarted(TutorialsScreen.class);
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(Category.class).findAll().size() >= 2);
        assertTrue(realm.where(Muscles.class).findAll().size() >= 2);
        realm.close();

        TutorialsScreen screen = Robolectric.buildActivity(TutorialsScreen.class, tour).setup().get();
        screen.findViewById(R.id.finish_tour).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(splash.get()).receiveResult(tour, Activity.RESULT_OK, null);
        awaitStarted(SignUpActivity.class);
        assertTrue(splash.get().isFinishing());
        assertFalse(app().getSharedPreferences("is_coming_first_time", 0).getBoolean("is_coming_first_time", true));
    }
}
