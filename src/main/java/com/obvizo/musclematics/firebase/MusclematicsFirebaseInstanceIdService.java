/*
 * Keeps the server's copy of this device's Firebase token current. When the token changes,
 * onTokenRefresh stores it under FIREBASE_TOKEN in the login-detail preferences and then sends it
 * to the API, but only if an access token is already saved there. onCreate must inject
 * mApiInterface before any refresh callback uses it. The network call runs on the io scheduler,
 * its result is observed on the main thread, and only a successful response is logged.
 */
package com.obvizo.musclematics.firebase;

import android.util.Log;

import com.obvizo.musclematics.App;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.network.ApiInterface;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.BlankResponse;
import com.obvizo.musclematics.rest.model.FirebaseRequest;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.SharedPreferenceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class MusclematicsFirebaseInstanceIdService extends FirebaseInstanceIdService {

    public static final String TAG = MusclematicsFirebaseInstanceIdService.class.getSimpleName();

    /**
     * Assigned by the app component during onCreate and null before that.
     */
    @Inject
    public ApiInterface mApiInterface;
    /**
     * Holds the subscription for the most recent token upload; each upload overwrites it.
     */
    private Disposable disposableObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        ((App) getApplication()).getAppComponent().inject(this);
    }

    /**
     * Callback on setup firebase token.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // A null or empty token is neither stored nor sent, though the log line below still runs.
        if (refreshedToken != null && !refreshedToken.equalsIgnoreCase("")) {

            // commit() writes synchronously, so the read on the next line sees the value just
            // stored.
            SharedPreferenceManager.getSharedPreference(getBaseContext(), Constants.LOGINDETAIL).edit()
                    .putString(Constants.FIREBASE_TOKEN, refreshedToken).commit();
            updateFirebaseToken(SharedPreferenceManager.getSharedPreference(getBaseContext(), Constants.LOGINDETAIL).getString(Constants.FIREBASE_TOKEN, null));
        }

        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

    /**
     * Call Rest API and send Firebase Token to server and store
     *
     * @param token the Firebase token to send
     */

    private void updateFirebaseToken(final String token) {

        // Store Token in server
        final FirebaseRequest firebaseRequest = new FirebaseRequest(token);

        // With no saved access token the Firebase token is kept locally only and no request is
        // made.
        if (!SharedPreferenceManager.getSharedPreference(this, Constants.LOGINDETAIL).getString(getString(R.string.ACCESSTOKEN), "").isEmpty()) {
            // The saved access token is passed as the first argument and the request body as the
            // second.
            disposableObserver = mApiInterface.updateFirebaseToken(
                    SharedPreferenceManager.getSharedPreference(getApplicationContext(), Constants.LOGINDETAIL).getString(getApplicationContext().getString(R.string.ACCESSTOKEN), ""),
                    firebaseRequest
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<BaseResponse<BlankResponse>>() {
                @Override
                public void onNext(BaseResponse<BlankResponse> mResponse) {
                    // Only a non-null response flagged successful is logged; onError and
                    // onComplete do nothing.
                    if (mResponse != null && mResponse.isSuccess()) {
                        Log.e("token updated to api", token);
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }
}
