package com.obvizo.musclematics.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.obvizo.musclematics.App;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.network.ApiInterface;
import com.obvizo.musclematics.data.network.NetworkMonitor;
import com.obvizo.musclematics.firebase.FirebaseNotificationManager;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.LoginResponse;
import com.obvizo.musclematics.rest.model.MasterData;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.ui.subscription.SubscriptionActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.IntentFilters;
import com.obvizo.musclematics.utils.Logger;
import com.obvizo.musclematics.utils.SharedPreferenceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmModel;

import java.util.List;

import javax.inject.Inject;

/**
 * Base of every screen. It injects the network objects, reads the stored session (token, premium
 * and guest flags) before the subclass's onCreate code runs, and listens, while the screen is
 * started, for the local broadcasts sent by NetworkModule and the push service.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Request code SplashActivity uses for TutorialsScreen.
     */
    protected static final int REQUEST_CODE_FOR_TOUR_SCREEN = 1101;

    // Set by BaseActivity_MembersInjector, so they stay public and non-final.
    @Inject
    public ApiInterface mApiInterface;
    @Inject
    public NetworkMonitor networkMonitor;
    @Inject
    public int languageId;

    /**
     * Session read from the LOGINDETAIL prefs in onCreate, and again when the screen comes back
     * (onRestart) or a login is saved, so a purchase made on another screen shows up here.
     */
    public String mAccessToken = "";
    public boolean isPremium;
    public boolean isGuestUser;

    /**
     * Push hand-off, filled by SplashActivity from the launch extras and passed on to MainActivity
     * by checkForAccessToken. isPreminum is the push's "premium" flag, not the user's.
     */
    protected int firebaseId;
    protected int firebasetypeId;
    protected boolean isPreminum;
    /**
     * Dynamic-link hand-off, filled by SplashActivity: "exercise", "workout" or "history", and the
     * numeric id from the link. Null and 0 when the app was not opened from a link.
     */
    protected String openType;
    protected long linkId;

    private Disposable masterDataDisposable;

    /**
     * One instance for the app, so the ids it counts keep growing and a second push does not
     * replace the first notification.
     */
    private static final FirebaseNotificationManager firebaseNotificationManager = new FirebaseNotificationManager();

    /**
     * Actions sent as local broadcasts by NetworkModule (API_FAILURE, AUTHENTICATION_FAILED,
     * NETWORK_FAILURE) and by MusclematicsFirebaseMessagingService (TYPE_NOTIFY_EXERCISE).
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case IntentFilters.API_FAILURE:
                    // Sent for every non-200 response; the caller still gets the response and
                    // shows its own message.
                    Logger.d(TAG, "API failure on " + BaseActivity.this.getClass().getSimpleName());
                    break;
                case IntentFilters.AUTHENTICATION_FAILED:
                    onAuthenticationFailed();
                    break;
                case IntentFilters.NETWORK_FAILURE:
                    CommonUtils.showSnackBar(BaseActivity.this, getString(R.string.snack_network_unavailable),
                            getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                    break;
                case IntentFilters.TYPE_NOTIFY_EXERCISE:
                    String title = intent.getStringExtra(Constants.TITLE);
                    String body = intent.getStringExtra(Constants.MESSAGE);
                    firebaseNotificationManager.showNotificationMessage(intent, context,
                            title != null ? title : getString(R.string.app_name), body);
                    break;
            }
        }
    };

    public interface OnMasterDataSuccessfullyInsertedListener {
        void onMasterDataSuccessfullyInserted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes first: subclasses use mApiInterface, networkMonitor and languageId
        // right after super.onCreate.
        ((App) getApplication()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        readLoginDetails();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        readLoginDetails();
    }

    /**
     * Receivers are registered only while the screen is started, so a session end or a push is
     * handled once, by the screen in front.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentFilters.API_FAILURE);
        filter.addAction(IntentFilters.AUTHENTICATION_FAILED);
        filter.addAction(IntentFilters.NETWORK_FAILURE);
        filter.addAction(IntentFilters.TYPE_NOTIFY_EXERCISE);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A master-data reply that arrives after the screen is gone navigates nowhere.
        if (masterDataDisposable != null && !masterDataDisposable.isDisposed()) {
            masterDataDisposable.dispose();
        }
        super.onDestroy();
    }

    private void readLoginDetails() {
        SharedPreferences mPref = SharedPreferenceManager.getSharedPreference(this, Constants.LOGINDETAIL);
        mAccessToken = mPref.getString(getString(R.string.ACCESSTOKEN), "");
        isPremium = mPref.getBoolean(getString(R.string.shared_subscribed), false);
        isGuestUser = mPref.getInt(getString(R.string.login_type), 0) == Constants.LoginType.GUEST_USER.getId();
    }

    /**
     * Status 4000 from the server: the token is no longer valid. The stored login is cleared and
     * sign-up opens as a new task. On the sign-up screen itself there is no session to end, and
     * several failed calls in a row open sign-up only once.
     */
    private void onAuthenticationFailed() {
        if (this instanceof SignUpActivity || isFinishing()) {
            return;
        }
        SharedPreferenceManager.clearLogInCache(this);
        mAccessToken = "";
        isPremium = false;
        isGuestUser = false;
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Downloads the master lists (categories, equipment, difficulties, muscle groups, muscles)
     * and stores them in Realm in one transaction. The listener is called when done, and also
     * after a failure, so the caller can move on with whatever is stored already.
     */
    public void fetchMasterData(int languageId, final OnMasterDataSuccessfullyInsertedListener listener) {
        masterDataDisposable = mApiInterface.fetchMasterData(languageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<MasterData>>() {
                    @Override
                    public void onNext(BaseResponse<MasterData> response) {
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            saveMasterData(response.getData());
                        } else {
                            Logger.d(TAG, "masterData not received: " + (response != null ? response.getMessage() : null));
                        }
                        listener.onMasterDataSuccessfullyInserted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d(TAG, "masterData failed: " + e.getLocalizedMessage());
                        listener.onMasterDataSuccessfullyInserted();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void saveMasterData(final MasterData masterData) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Every master table has its id as primary key, so rows are replaced, not
                    // duplicated, on each start.
                    copyAll(realm, masterData.getCategories());
                    copyAll(realm, masterData.getEquipments());
                    copyAll(realm, masterData.getDifficulties());
                    copyAll(realm, masterData.getBodyParts());
                    copyAll(realm, masterData.getMuscles());
                }
            });
        } finally {
            realm.close();
        }
    }

    private static <E extends RealmModel> void copyAll(Realm realm, List<E> items) {
        if (items == null) {
            return;
        }
        for (E item : items) {
            if (item != null) {
                realm.copyToRealmOrUpdate(item);
            }
        }
    }

    /**
     * Opens MainActivity when a token is stored, handing over the push extras ("id", "typeId",
     * "premium") and the dynamic-link ones ("openType", "id_2"). Otherwise opens sign-up. The
     * caller finishes itself.
     */
    public void checkForAccessToken() {
        if (getAccessToken().length() > 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(Constants.ID, firebaseId);
            intent.putExtra(Constants.TYPE_ID, firebasetypeId);
            intent.putExtra(Constants.PREMIUM, isPreminum);
            intent.putExtra("openType", openType);
            intent.putExtra("id_2", linkId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SignUpActivity.class);
            intent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
            startActivity(intent);
        }
    }

    /**
     * The stored token, read fresh from the prefs; "" when nobody is logged in.
     */
    public String getAccessToken() {
        return SharedPreferenceManager.getSharedPreference(this, Constants.LOGINDETAIL)
                .getString(getString(R.string.ACCESSTOKEN), "");
    }

    /**
     * The stored login type, or null when none is stored or the id is unknown.
     */
    public Constants.LoginType getUserType() {
        int loginTypeId = SharedPreferenceManager.getSharedPreference(this, Constants.LOGINDETAIL)
                .getInt(getString(R.string.login_type), 0);
        for (Constants.LoginType loginType : Constants.LoginType.values()) {
            if (loginType.getId() == loginTypeId) {
                return loginType;
            }
        }
        return null;
    }

    /**
     * Stores the user in Realm and the LOGINDETAIL prefs, then refreshes the session fields.
     * Used after a purchase to pick up the new subscription. SignUpActivity overrides it with the
     * full login flow (data wipe, Firebase token, master data, MainActivity).
     */
    public void saveLoginDetails(final LoginResponse loginResponse, int loginTypeId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            loginResponse.setIsloggedIn(true);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(loginResponse);
                }
            });
        } finally {
            realm.close();
        }

        // Null fields keep what is stored, as in SignUpActivity.
        SharedPreferences.Editor mEditor = SharedPreferenceManager.getSharedPreference(this, Constants.LOGINDETAIL).edit();
        if (loginResponse.getFirstName() != null)
            mEditor.putString(getString(R.string.shared_firstname), loginResponse.getFirstName());
        if (loginResponse.getLastName() != null)
            mEditor.putString(getString(R.string.shared_lastname), loginResponse.getLastName());
        if (loginResponse.getName() != null)
            mEditor.putString(getString(R.string.shared_name), loginResponse.getName());
        if (loginResponse.getEmail() != null)
            mEditor.putString(getString(R.string.shared_email), loginResponse.getEmail());
        if (loginResponse.getAccessToken() != null)
            mEditor.putString(getString(R.string.ACCESSTOKEN), loginResponse.getAccessToken());
        if (loginResponse.getId() != null)
            mEditor.putLong(getString(R.string.shared_id), loginResponse.getId());
        mEditor.putBoolean(getString(R.string.shared_subscribed), loginResponse.isSubscribed());
        if (loginTypeId > 0)
            mEditor.putInt(getString(R.string.login_type), loginTypeId);
        mEditor.commit();

        readLoginDetails();
    }

    /**
     * A non-cancelable dialog. The negative button is left out when its text is null.
     */
    public void showPopup(String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                          String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.show();
    }

    public void openSubscriptionActivity() {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    /**
     * Shown when the screen has nothing to display offline. Callers finish themselves first.
     */
    public void startNoInternetActivity() {
        startActivity(new Intent(this, NoInternetActivity.class));
    }

    /**
     * Fragment swaps may follow a network reply that arrives after onSaveInstanceState; the swap
     * is then not restored, rather than crashing.
     */
    public static void replaceFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId, String tag) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId, String tag) {
        fragmentManager.beginTransaction()
                .add(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }
}
