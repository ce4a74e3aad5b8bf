/*
 * Hosts the sign-up and sign-in screens and runs the account flows they trigger: e-mail sign-up
 * and sign-in, guest login by device ID, Google and Facebook sign-in, password reset and
 * verification-mail resend. The fragments report clicks through the listener interfaces; most
 * handlers check the network, then start an RxJava request on the io scheduler, handle the
 * BaseResponse on the main thread and keep the subscription in disposable. Each successful login
 * ends in saveLoginDetails, which writes the LoginResponse to Realm and the login-detail
 * preferences, pushes any stored Firebase token, fetches master data and then opens MainActivity.
 * Realm is opened in onCreate, reopened on demand and closed in onDestroy.
 */
package com.obvizo.musclematics.ui.signup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.listeners.FBSignInListener;
import com.obvizo.musclematics.listeners.GoogleSignInListener;
import com.obvizo.musclematics.listeners.SkipClickListener;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.BlankResponse;
import com.obvizo.musclematics.rest.model.FbRequest;
import com.obvizo.musclematics.rest.model.FirebaseRequest;
import com.obvizo.musclematics.rest.model.GmailRequest;
import com.obvizo.musclematics.rest.model.LoginResponse;
import com.obvizo.musclematics.rest.model.SignUpRequest;
import com.obvizo.musclematics.ui.main.BaseActivity;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.Logger;
import com.obvizo.musclematics.utils.ProgressController;
import com.obvizo.musclematics.utils.SharedPreferenceManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Arrays;

/**
 * Both fragments talk to the activity only through the implemented listener interfaces, and the
 * two GoogleApiClient callback interfaces are registered on mGoogleApiClient in onCreate, so this
 * one object receives every click and connection event on the screen.
 */
public class SignUpActivity extends BaseActivity implements SignUpFragment.AlreadyHaveAccountClickListener,
        SignInFragment.DoNotHaveAccountClickListener, SkipClickListener, GoogleSignInListener, FBSignInListener, SignUpFragment.SignUpListener,
        SignInFragment.SignInClickListener, SignInFragment.ForgotClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Receives the Facebook login result forwarded from onActivityResult and hands it to the
     * callback registered in authFacebook.
     */
    CallbackManager callbackManager;
    LoginManager loginManager;
    /**
     * 1 opens the sign-up fragment in onCreate and any other value opens sign-in; it is read from
     * the launching intent's extras and falls back to 1 when the key is absent.
     */
    int screenDirectionSignupOrSignIn = 1;
    /**
     * Inline progress bar used by the guest, sign-up and sign-in requests; the Google and Facebook
     * flows show the ProgressController dialog instead.
     */
    ProgressBar iv_loading;
    /**
     * Request code given to startActivityForResult for the Google sign-in intent and matched again
     * in onActivityResult.
     */
    public static final int GOOGLE_IN_AUTH_REQUEST = 9003;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set on the first onConnected so the account clearing runs once per activity instance.
     */
    private boolean googleAccountCleared;
    private FirebaseAuth mAuth;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Tags are used both when placing a fragment and when looking it up again, so an existing
     * instance is reused instead of a second one being created.
     */
    private static final String SIGN_UP_FRAG = "SIGN_UP_FRAG";
    private static final String SIGN_IN_FRAG = "SIGN_IN_FRAG";
    /**
     * Every request started here assigns its subscription to disposable, replacing the previous
     * reference. firebaseTokenDisposable holds only the Firebase token update.
     */
    Disposable disposable, firebaseTokenDisposable;
    /**
     * Opened in onCreate and closed in onDestroy; saveLoginDetails and clearData open a fresh
     * instance when this one is null or closed.
     */
    private Realm realm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        realm = Realm.getDefaultInstance();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // getExtras returns null when the intent carries no extras, in which case the default of 1
        // (sign-up) stands.
        if (getIntent().getExtras() != null) {
            this.screenDirectionSignupOrSignIn = getIntent().getExtras().getInt(Constants.screenDirectionSignupOrSignIn, 1);
        }
        iv_loading = (ProgressBar) findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.GONE);
        mAuth = FirebaseAuth.getInstance();
        // Created before any Facebook login can start, so onActivityResult always has a manager to
        // forward results to.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        // Asks Google for an ID token and a server auth code for the web client ID, plus e-mail
        // and profile; authGoogle passes the server auth code on to the backend.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestProfile()
                .build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and routes unresolved failures to onConnectionFailed; addConnectionCallbacks
        // makes onConnected run once the client is connected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(SignUpActivity.this, SignUpActivity.this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).addScope(new Scope(Scopes.PROFILE))
                .build();

        // Example: extras without the key or with 1 give the sign-up screen; an extra of 2 gives
        // the sign-in screen.
        if (screenDirectionSignupOrSignIn == 1) {
            openSignUpFragment();
        } else {
            openSignInFragment();
        }
    }

    /**
     * Hides the keyboard so it does not stay open over the new screen, reuses the fragment
     * registered under SIGN_UP_FRAG if the manager still holds it, otherwise creates one, and
     * places it in root_item_container under that tag.
     */
    private void openSignUpFragment() {
        CommonUtils.hideKeyboard(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        SignUpFragment signUpFragment = (SignUpFragment) fragmentManager.findFragmentByTag(SIGN_UP_FRAG);
        if (signUpFragment == null) {
            signUpFragment = SignUpFragment.newInstance(null, null);
        }
        replaceFragmentToActivity(fragmentManager, signUpFragment, R.id.root_item_container, SIGN_UP_FRAG);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The first time the client connects, it clears the default account and signs out of Google.
     * This way the next sign-in intent does not silently reuse the previous Google account. It is
     * done once, because the reconnect calls onConnected again. Any exception is only printed.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // The flag is raised before clearDefaultAccountAndReconnect because the reconnect
            // re-enters this method, which must then skip the block.
            if (mGoogleApiClient.isConnected() && !googleAccountCleared) {
                googleAccountCleared = true;
                mGoogleApiClient.clearDefaultAccountAndReconnect();
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup-or-create pattern as openSignUpFragment, under SIGN_IN_FRAG; it runs on start,
     * two seconds after a successful sign-up, and when the sign-up fragment asks to switch.
     */
    private void openSignInFragment() {
        CommonUtils.hideKeyboard(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentByTag(SIGN_IN_FRAG);
        if (signInFragment == null) {
            signInFragment = SignInFragment.newInstance(null, null);
        }
        replaceFragmentToActivity(fragmentManager, signInFragment, R.id.root_item_container, SIGN_IN_FRAG);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void doNotHaveAccountOnClick() {
        openSignUpFragment();
    }

    /**
     * Skip logs the user in as a guest; the progress bar appears only when a request is sent, and
     * offline the skip control of the current fragment is handed back through enableClickOnSkip so
     * the user can try again.
     */
    @Override
    public void onSkipClicked() {

        if (networkMonitor.isConnected()) {
            iv_loading.setVisibility(View.VISIBLE);
            guestUser();
        } else {
            CommonUtils.showSnackBar(this, getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
            enableClickOnSkip();
        }
    }

    /**
     * The sign-up fragment is chosen only when it is currently visible; otherwise the sign-in
     * fragment is used if the manager holds one, and when neither is found nothing happens.
     */
    public void enableClickOnSkip() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SignUpFragment signUpFragment = (SignUpFragment) fragmentManager.findFragmentByTag(SIGN_UP_FRAG);
        if (signUpFragment != null && signUpFragment.isVisible()) {
            signUpFragment.enableClickOfSkip();
        } else {
            SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentByTag(SIGN_IN_FRAG);
            if (signInFragment != null) {
                signInFragment.enableClickOfSkip();
            }
        }
    }

    /**
     * Unlike enableClickOnSkip this always targets the sign-in fragment, whichever is visible,
     * because only sign-in failures call it.
     */
    public void enableClickOnSignIn() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentByTag(SIGN_IN_FRAG);
        if (signInFragment != null) {
            signInFragment.enableClickOfSkip();
        }
    }

    /**
     * Builds a guest request from the platform ID and the device's ANDROID_ID; when that ID is
     * null no request is sent.
     */
    private void guestUser() {
        SignUpRequest guestRequest = new SignUpRequest();
        guestRequest.setPlatformId(Constants.REQUEST_TYPE_ANDROID);
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null) {
            Logger.d("DEVICEID", deviceId);
            guestRequest.setDeviceId(deviceId);
            disposable = mApiInterface.guestLogin(guestRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<BaseResponse<LoginResponse>>() {
                        @Override
                        public void onNext(BaseResponse<LoginResponse> response) {
                            // On success the loading bar is hidden and saveLoginDetails stores the
                            // session under the guest login type id; on failure the server message
                            // is shown in red.
                            if (response != null && response.isSuccess()) {
                                iv_loading.setVisibility(View.GONE);
                                LoginResponse loginresponse = response.getData();
                                saveLoginDetails(loginresponse, Constants.LoginType.GUEST_USER.getId());
                            } else {
                                CommonUtils.showSnackBar(SignUpActivity.this, response.getMessage(), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                            }
                            // Runs after either branch so the window accepts touch again whatever
                            // the result was.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport error re-enables the skip control so the user can retry.
                            enableClickOnSkip();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Offline clicks show a snackbar and start nothing; otherwise authFacebook launches the
     * Facebook login.
     */
    @Override
    public void onFBSignInClicked(int logInTypeId) {
        if (networkMonitor.isConnected()) {
            authFacebook(logInTypeId);
        } else {
            CommonUtils.showSnackBar(this, getString(R.string.snack_network_unavailable),
                    getResources().getColor(R.color.red), getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onGoogleSignInClicked(int loginTypeId) {
        // The intent is built from mGoogleApiClient, and its result comes back through
        // onActivityResult under GOOGLE_IN_AUTH_REQUEST, where authGoogle takes over.
        if (networkMonitor.isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, GOOGLE_IN_AUTH_REQUEST);
        } else {
            CommonUtils.showSnackBar(this, getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onSignUpClick(SignUpRequest signUp) {
        // Shows the loading bar before the request; signUpUser hides it again in both onNext and
        // onError.
        if (networkMonitor.isConnected()) {
            iv_loading.setVisibility(View.VISIBLE);
            signUpUser(signUp);
        } else {
            CommonUtils.showSnackBar(this, getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
        }
    }

    /**
     * Registers a new account; on success the user is sent to the sign-in screen rather than
     * logged in, so saveLoginDetails is not called here.
     */
    private void signUpUser(SignUpRequest newSignUp) {
        disposable = mApiInterface.signUp(newSignUp).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        iv_loading.setVisibility(View.GONE);
                        // A successful response whose status is anything other than 4003 is still
                        // treated as a failure: red snackbar and the skip control re-enabled.
                        if (response != null && response.isSuccess()) {
                            // 4003: sign up successful
                            if (response.getStatus().intValue() == 4003) {
                                // Logs a SIGN_UP analytics event with the e-mail returned by the
                                // server as ITEM_ID.
                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.ITEM_ID, response.getData().getEmail());
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
                                enableClickOnSkip();
                                CommonUtils.showSnackBar(SignUpActivity.this, response.getMessage(), getResources().getColor(R.color.green), getResources().getColor(R.color.white));
                                // The Handler is created on the main thread, since onNext observes
                                // there, so the runnable switches fragments on the UI thread 2000
                                // ms later, after the green snackbar has been on screen.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        openSignInFragment();
                                    }
                                }, 2000);

                            } else {
                                CommonUtils.showSnackBar(SignUpActivity.this, response.getMessage(), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                                enableClickOnSkip();
                            }
                        } else {
                            enableClickOnSkip();
                            CommonUtils.showSnackBar(SignUpActivity.this, response.getMessage(), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iv_loading.setVisibility(View.GONE);
                        enableClickOnSkip();
                        // Any transport error, not only a missing connection, is reported with the
                        // network-unavailable message.
                        CommonUtils.showSnackBar(SignUpActivity.this, getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the current request stops its callbacks from touching views of a destroyed
        // activity.
        if (disposable != null) {
            disposable.dispose();
        }
        // Checked for null and closed state first, because saveLoginDetails or clearData may have
        // replaced the instance.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }


    @Override
    public void signInOnClick(SignUpRequest signIn) {
        // Offline, the sign-in control is handed back at once because no request will re-enable
        // it.
        if (networkMonitor.isConnected()) {
            iv_loading.setVisibility(View.VISIBLE);
            signInUser(signIn);
        } else {
            CommonUtils.showSnackBar(this, getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
            enableClickOnSignIn();
        }
    }


    /**
     * Sends the device's Firebase token to the backend, authorised with the access token that
     * saveLoginDetails has just committed to the LOGINDETAIL preferences, or an empty string when
     * none is stored. The response is ignored, and the subscription is kept in
     * firebaseTokenDisposable so it does not replace the login request held in disposable.
     */
    private void updateFirebaseToken(String firebaseToken) {
        FirebaseRequest firebaseRequest = new FirebaseRequest(firebaseToken);
        SharedPreferenceManager.getSharedPreference(getApplicationContext(), Constants.LOGINDETAIL).getString(getApplicationContext().getString(R.string.ACCESSTOKEN), "");
        Log.e("token updated to api", firebaseToken);
        firebaseTokenDisposable = mApiInterface.updateFirebaseToken(SharedPreferenceManager.getSharedPreference(getApplicationContext(), Constants.LOGINDETAIL).getString(getApplicationContext().getString(R.string.ACCESSTOKEN), ""), firebaseRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<BlankResponse>>() {
                    @Override
                    public void onNext(BaseResponse<BlankResponse> response) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Signs in with e-mail credentials; the request is final because the observer reads its e-mail
     * for analytics and for the resend dialog.
     */
    private void signInUser(final SignUpRequest signInRequest) {
        disposable = mApiInterface.SignIn(signInRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        iv_loading.setVisibility(View.GONE);
                        if (response != null && response.isSuccess()) {
                            LoginResponse loginresponse = response.getData();
                            // Saves the session as a logged-in user before the analytics event;
                            // the LOGIN event carries the e-mail from the request, not from the
                            // response.
                            saveLoginDetails(loginresponse, Constants.LoginType.LOGIN_USER.getId());
                            //Logged User event on firebase
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, signInRequest.getEmail());
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);

                        } else {
                            // 4007: account not yet verified, offer to resend the verification e-mail
                            if (response.getStatus().intValue() == 4007) {
                                showResendVerificationDialog(response.getMessage(), signInRequest);
                                enableClickOnSignIn();
                            } else {
                                enableClickOnSignIn();
                                CommonUtils.showSnackBar(SignUpActivity.this, response.getMessage(), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error hands the sign-in control back so the user can retry.
                        enableClickOnSignIn();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Calls the resend endpoint with mAccessToken and the given e-mail; the response is not
     * inspected.
     */
    private void resendVerficationEmail(String email) {
        disposable = mApiInterface.resendVerificationEmail(mAccessToken, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<BlankResponse>>() {
                    @Override
                    public void onNext(BaseResponse<BlankResponse> response) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * setCancelable(false) means back and outside taps do not close the dialog; Ok just closes it,
     * and Resend sends the verification mail for the e-mail the user tried to sign in with.
     */
    private void showResendVerificationDialog(String message, final SignUpRequest signInRequest) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setNegativeButton("Ok", null)
                .setPositiveButton("Resend", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resendVerficationEmail(signInRequest.getEmail());
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to callbackManager first, which is how Facebook login results reach
        // the callback registered in authFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_IN_AUTH_REQUEST) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Logger.d("GoogleSignInResult Success Response:", (result != null && result.isSuccess()) + "");
            // A cancelled or failed Google sign-in only logs false; nothing else happens and the
            // user stays on this screen.
            if (result != null && result.isSuccess()) {
                authGoogle(result.getSignInAccount());
            }
        }
    }

    /**
     * Sends the Google account's server auth code, set only when Google returned one, together
     * with the platform ID to the backend; a progress dialog covers the request.
     */
    private void authGoogle(GoogleSignInAccount signInAccount) {
        GmailRequest gmailRequest = new GmailRequest();
        if (signInAccount.getServerAuthCode() != null) {
            gmailRequest.setAuthCode(signInAccount.getServerAuthCode());
        }

        gmailRequest.setPlatformId(Constants.REQUEST_TYPE_ANDROID);
        ProgressController.getInstance().showProgress(SignUpActivity.this, getString(R.string.logging_in));

        disposable = mApiInterface.socialGoogleAuth(gmailRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {

                        // On success saveLoginDetails takes over; a failed response shows its
                        // message as a toast, and the dialog is dismissed when the stream
                        // completes or errors.
                        if (response != null) {
                            if (response.isSuccess()) {
                                LoginResponse loginresponse = response.getData();
                                saveLoginDetails(loginresponse, Constants.LoginType.LOGIN_USER.getId());
                            } else {
                                Toast.makeText(SignUpActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressController.getInstance().m_Dialog.dismiss();
                        Logger.d("Exception in Signing Up:", e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                        ProgressController.getInstance().m_Dialog.dismiss();
                    }
                });

    }


    /**
     * Starts the Facebook login with public_profile, user_friends and email read permissions and
     * registers the callback for its result; registering after starting still works because the
     * result only arrives later, through callbackManager in onActivityResult.
     */
    private void authFacebook(int loginTypeId) {

        loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ProgressController.getInstance().showProgress(SignUpActivity.this, getString(R.string.logging_in));
                FbRequest fbRequestParams = new FbRequest();
                fbRequestParams.setAccessToken(loginResult.getAccessToken().getToken());
                // The expiry is passed as Date.getTime(), that is, milliseconds since the epoch.
                fbRequestParams.setExpiryDays(loginResult.getAccessToken().getExpires().getTime());
                fbRequestParams.setPlatformId(Constants.REQUEST_TYPE_ANDROID);

                // Same response handling as authGoogle: success goes to saveLoginDetails, failure
                // shows a toast, and the dialog closes on completion or error.
                disposable = mApiInterface.socialFbAuth(fbRequestParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<BaseResponse<LoginResponse>>() {
                            @Override
                            public void onNext(BaseResponse<LoginResponse> response) {

                                if (response != null) {
                                    if (response.isSuccess()) {
                                        LoginResponse loginresponse = response.getData();
                                        saveLoginDetails(loginresponse, Constants.LoginType.LOGIN_USER.getId());
                                    } else {
                                        Toast.makeText(SignUpActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ProgressController.getInstance().m_Dialog.dismiss();
                                Logger.d("Exception in Signing Up:", e.getLocalizedMessage());
                            }

                            @Override
                            public void onComplete() {
                                ProgressController.getInstance().m_Dialog.dismiss();

                            }
                        });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Logger.d(SignUpActivity.class.getName(), "Sign Up Response: onError");

                // On an authorization error an existing Facebook session is logged out, so the
                // next attempt does not reuse the rejected token; every error then reaches
                // showSocialErrorPopUp.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }

                showSocialErrorPopUp();
            }
        });
    }

    /*
     * Override this method to show pop up for social error login
     * Currently does nothing
     * */
    public void showSocialErrorPopUp() {

    }

    @Override
    public void onHaveAccountClick() {
        openSignInFragment();
    }

    /**
     * Stores a new session so that afterwards exactly this user is flagged logged in: every stored
     * LoginResponse is unflagged in one transaction, the new one is flagged and upserted, and a
     * non-guest login for a different user id first wipes all Realm data. The response is then
     * mirrored into the LOGINDETAIL preferences before MainActivity opens.
     */
    @Override
    public void saveLoginDetails(LoginResponse loginResponse, int loginTypeId) {
        // Realm throws on queries against a closed instance, so a fresh default instance is opened
        // when needed.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }

        // Set on the incoming object so the upserted copy carries the flag, while the loop below
        // clears it on records already stored.
        loginResponse.setIsloggedIn(true);
        final RealmResults<LoginResponse> loginResponses = realm.where(LoginResponse.class).findAll();

        if (loginResponses != null && loginResponses.isValid()) {
            if (loginResponses.size() > 0) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (LoginResponse temp : loginResponses) {
                            temp.setIsloggedIn(false);

                        }
                    }
                });
            }
        }

        LoginResponse loginResponseFirst = realm.where(LoginResponse.class).findFirst();

        // A different user than the stored one wipes the local data
        if (loginTypeId != Constants.GUEST_USER) {
            // Example: stored id 5 and new id 7 differ, so clearData deletes everything before the
            // new record is written; stored 5 and new 5 keep the data; a null stored id counts as
            // different only when the new id is not null.
            if (loginResponseFirst != null && loginResponseFirst.isValid()) {
                if (loginResponseFirst.getId() == null ? loginResponse.getId() != null
                        : !loginResponseFirst.getId().equals(loginResponse.getId())) {
                    clearData();
                }
            }
        }

        // copyToRealmOrUpdate inserts or replaces by primary key, so logging in again as the same
        // user updates the row instead of adding a second one.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(loginResponse);
            }
        });


// Storing response in shared preference

        SharedPreferences mPref = SharedPreferenceManager.getSharedPreference(this, Constants.LOGINDETAIL);
        SharedPreferences.Editor mEditor = mPref.edit();

        // Null fields are skipped, so a value stored by an earlier login stays in the preferences
        // instead of being removed.
        if (loginResponse.getFirstName() != null)
            mEditor.putString(getString(R.string.shared_firstname), loginResponse.getFirstName());
        if (loginResponse.getLastName() != null)
            mEditor.putString(getString(R.string.shared_lastname), loginResponse.getLastName());
        if (loginResponse.getName() != null)
            mEditor.putString(getString(R.string.shared_name), loginResponse.getName());
        if (loginResponse.getEmail() != null)
            mEditor.putString(getString(R.string.shared_email), loginResponse.getEmail());
        if (loginResponse.getAccessToken() != null) {
            mEditor.putString(getString(R.string.ACCESSTOKEN), loginResponse.getAccessToken());
        }
        if (loginResponse.getId() != null) {
            mEditor.putLong(getString(R.string.shared_id), loginResponse.getId());
        }
        if (loginResponse.getRoleId() != null) {
            mEditor.putInt(getString(R.string.shared_roleId), loginResponse.getRoleId());
        }
        if (loginResponse.getSignupThrough() != null) {
            mEditor.putInt(getString(R.string.shared_signupway), loginResponse.getSignupThrough());
        }
        if (loginResponse.getPlatformId() != null) {
            mEditor.putInt(getString(R.string.shared_platformId), loginResponse.getPlatformId());
        }
        if (loginResponse.getStatus() != null) {
            mEditor.putInt(getString(R.string.shared_status), loginResponse.getStatus());
        }
        // Written on every call, unlike the null-checked fields around it.
        mEditor.putBoolean(getString(R.string.shared_subscribed), loginResponse.isSubscribed());
        if (loginResponse.getDeviceId() != null) {
            mEditor.putString(getString(R.string.device_id), loginResponse.getDeviceId());
        }

        // A login type of 0 or below is not written, leaving any earlier value in place.
        if (loginTypeId > 0) {
            mEditor.putInt(getString(R.string.login_type), loginTypeId);
        }
        // PRIMARY_KEY_VALUE is reset to 0 on every login.
        mEditor.putLong(Constants.PRIMARY_KEY_VALUE, 0);

        // commit writes synchronously, so updateFirebaseToken, which reads ACCESSTOKEN just
        // afterwards, sees the new token.
        mEditor.commit();

        // The Firebase token lives in the same preferences; when none is stored yet the backend
        // update is skipped.
        String retToken = SharedPreferenceManager.getSharedPreference(getBaseContext(), Constants.LOGINDETAIL).
                getString(Constants.FIREBASE_TOKEN, null);

        if (retToken != null) {
            updateFirebaseToken(retToken);
        }

        // MainActivity is started, and this activity finished, only once fetchMasterData reports
        // the data inserted; offline, the session is saved but the screen stays as it is.
        if (networkMonitor.isConnected()) {

            fetchMasterData(languageId, new OnMasterDataSuccessfullyInsertedListener() {
                @Override
                public void onMasterDataSuccessfullyInserted() {
                    Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Sends the reset request without a connectivity check; the server message is shown in green
     * on success and in red on failure, and transport errors show nothing.
     */
    @Override
    public void forgotbtnOnClick(String email) {

        disposable = mApiInterface.forgotPassword(email).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {

                        if (response != null) {
                            if (response.isSuccess()) {
                                CommonUtils.showSnackBar(SignUpActivity.this, response.getMessage(), getResources().getColor(R.color.green), getResources().getColor(R.color.white));
                            } else {
                                CommonUtils.showSnackBar(SignUpActivity.this, response.getMessage(), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                            }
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

    /**
     * deleteAll removes every object of every Realm model in one transaction, not only login
     * records; saveLoginDetails calls it before writing a different user's session.
     */
    private void clearData() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        });
    }
}
