/*
 * Shows the splash layout, then after a 2.5 second delay either refreshes master data, when a
 * connection exists, or goes straight on to routing. Before the delay starts, it subscribes to a
 * messaging topic and copies the id, type id and premium flag from the launching intent's extras
 * into inherited fields. It also asynchronously resolves any dynamic link into openType and
 * linkId. Routing sends a first-time user to the tutorial screen for a result; otherwise, or after
 * the tutorial returns RESULT_OK, it calls checkForAccessToken and closes the splash. The
 * first-time flag lives in shared preferences and is cleared only when the tutorial succeeds.
 */
package com.obvizo.musclematics.ui.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.ui.main.BaseActivity;
import com.obvizo.musclematics.ui.tutorials.activity.TutorialsScreen;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.Logger;
import com.obvizo.musclematics.utils.SharedPreferenceManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends BaseActivity {
    /**
     * Delay in milliseconds before the connectivity check and routing begin; 2500 gives two and a
     * half seconds of splash.
     */
    private int SPLASH_DISPLAY_LENGTH = 2500;
    /**
     * Created during construction on the main thread, so the delayed runnable runs on the UI
     * thread where navigate can start activities.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        FirebaseMessaging.getInstance().subscribeToTopic(Constants.FIREBASE_TOPIC);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A non-numeric id throws, the exception is swallowed, and firebaseId keeps its
            // previous value; the type id below is handled the same way.
            if (bundle.containsKey(Constants.ID)) {
                String id = bundle.getString(Constants.ID);
                if (id != null) {
                    try {
                        firebaseId = Integer.parseInt(id);
                    } catch (Exception e) {
                    }
                }
            }
            if (bundle.containsKey(Constants.TYPE_ID)) {
                String typeId = bundle.getString(Constants.TYPE_ID);
                if (typeId != null) {
                    try {
                        firebasetypeId = Integer.parseInt(typeId);
                    } catch (NumberFormatException ex) {

                    }

                }
            }
            if (bundle.containsKey(Constants.PREMIUM)) {
                String premium = bundle.getString(Constants.PREMIUM);
                if (premium != null) {
                    // parseBoolean yields true only for "true" in any letter case, so any other
                    // text sets isPreminum to false.
                    isPreminum = Boolean.parseBoolean(premium);

                }

            }
        }

        // Started before the delay so the link lookup can run while the splash is shown; openType
        // and linkId change only if the task succeeds with link data.
        getDynamicLink();


        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When online, navigation waits for the master data insert callback; when offline,
                // it goes ahead at once with whatever data is already stored.
                if (networkMonitor.isConnected()) {
                    fetchMasterData(languageId, new OnMasterDataSuccessfullyInsertedListener() {
                        @Override
                        public void onMasterDataSuccessfullyInserted() {
                            navigate();
                        }
                    });
                } else
                    navigate();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // A splash closed before its delay ends opens nothing.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Asks Firebase Dynamic Links for link data carried by this activity's intent. Both listeners
     * are bound to the activity, so they are removed once it stops. Null data means the intent
     * held no dynamic link.
     */
    public void getDynamicLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            try {

                                String dynamicUrl = null;

                                // Keywords are tested in the order exercise, workout, history, so
                                // a link that contains several of them takes the first match. For
                                // example, ".../exercise/42" gives dynamicUrl "42", openType
                                // "exercise" and linkId 42.
                                if (deepLink.toString().contains("exercise")) {
                                    String deep_url = deepLink.toString();
                                    String id = deep_url.substring(deep_url.lastIndexOf("/"), deep_url.length());
                                    if (id != null) {
                                        String idNum = deep_url.substring(deep_url.lastIndexOf("/") + 1, deep_url.length());
                                        dynamicUrl = idNum;
                                        openType = Constants.shareTypeExercise;

                                    }
                                } else if (deepLink.toString().contains("workout")) {
                                    String deepURl = deepLink.toString();
                                    String id = deepURl.substring(deepURl.lastIndexOf("/"), deepURl.length());
                                    if (id != null) {
                                        String idNum = deepURl.substring(deepURl.lastIndexOf("/") + 1, deepURl.length());
                                        dynamicUrl = idNum;
                                        openType = Constants.shareTypeWorkout;

                                    }
                                } else if (deepLink.toString().contains("history")) {
                                    // contains tests the whole link text, not just the path. For
                                    // example, ".../history/7" sets openType to shareHistory and
                                    // linkId to 7.
                                    String deepURl = deepLink.toString();
                                    String id = deepURl.substring(deepURl.lastIndexOf("/"), deepURl.length());
                                    if (id != null) {
                                        String idNum = deepURl.substring(deepURl.lastIndexOf("/") + 1, deepURl.length());
                                        dynamicUrl = idNum;

                                    }
                                    openType = Constants.shareHistory;


                                }
                                if (dynamicUrl != null) {
                                    // The text after the last "/" must be numeric. A trailing
                                    // slash gives "", and "abc" fails too; both throw, are caught
                                    // below, and leave linkId as it was.
                                    linkId = Long.parseLong(dynamicUrl);
                                    Log.e("", "dynamic url" + dynamicUrl);
                                }

                            } catch (Exception ex) {
                                Log.e("", "exception ex" + ex.getMessage());
                            }

                        }


                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed lookup is only logged, and openType and linkId keep their
                        // earlier values.
                        Log.w("", "getDynamicLink:onFailure", e);
                    }
                });
    }


    /**
     * Called from the delayed runnable, either directly or after master data is inserted. The
     * preference defaults to true when the key is missing, so a fresh install always sees the
     * tutorial first.
     */
    public void navigate() {
        SharedPreferences sharedpreferences = SharedPreferenceManager.getSharedPreference(this, Constants.IS_COMING_FIRST_TIME);
        boolean isFirstTime = sharedpreferences.getBoolean(Constants.IS_COMING_FIRST_TIME, true);
        if (isFirstTime) {
            // Started for a result so the splash stays alive and onActivityResult can record the
            // outcome of the tour.
            startActivityForResult(new Intent(this, TutorialsScreen.class), REQUEST_CODE_FOR_TOUR_SCREEN);
        } else {
            // finish removes the splash from the back stack, so pressing back from the next screen
            // does not return here.
            checkForAccessToken();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("SplashActivity", "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_TOUR_SCREEN) {
            // Only a successful tour clears the first-time flag before handing off to
            // checkForAccessToken.
            if (resultCode == RESULT_OK) {
                SharedPreferences sharedPreferences = SharedPreferenceManager.getSharedPreference(this, Constants.IS_COMING_FIRST_TIME);
                sharedPreferences.edit().putBoolean(Constants.IS_COMING_FIRST_TIME, false).apply();
                checkForAccessToken();
                finish();
            } else {
                // Any other result, including backing out of the tour, keeps the flag true and
                // closes the app's splash without continuing, so the next launch shows the
                // tutorial again.
                SharedPreferences sharedPreferences = SharedPreferenceManager.getSharedPreference(this, Constants.IS_COMING_FIRST_TIME);
                sharedPreferences.edit().putBoolean(Constants.IS_COMING_FIRST_TIME, true).apply();
                finish();
            }
        }
    }


}
