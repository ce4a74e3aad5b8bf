/*
 * Sign-in screen that checks the typed email and password, builds a SignUpRequest from them and
 * hands it, along with every other button action, to the host activity through listener
 * interfaces. onAttach takes those listeners from the host, and onCreateView binds the views and
 * installs the click handlers that call them. The sign-in and skip handlers disable their own
 * control before dispatching, and stay that way until the host calls enableClickOfSkip. The
 * isShowing field is the one piece of state that persists between taps, recording whether the
 * password is currently shown as plain text.
 */
package com.obvizo.musclematics.ui.signup;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.listeners.FBSignInListener;
import com.obvizo.musclematics.listeners.GoogleSignInListener;
import com.obvizo.musclematics.listeners.SkipClickListener;
import com.obvizo.musclematics.rest.model.SignUpRequest;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.NoSuchAlgorithmException;

public class SignInFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private SkipClickListener skipClickListener;
    private TextView doNotHaveAccountTv;
    private TextView skipTv;
    SignUpActivity signUpActivity;

    private DoNotHaveAccountClickListener doNotHaveAccountClickListener;
    private SignInClickListener signInClickListener;
    Button sign_in_btn;
    private TextView forgot_btn;
    private ForgotClickListener forgotClickListener;
    private GoogleSignInListener googleSignInListener;
    private ImageView fBSignIn;
    private ImageView googleSignIn;
    private FBSignInListener fbSignInListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    EditText emailEt;
    EditText passwordEt;
    private ImageView showPassword;
    /**
     * isShowing starts false, so the first tap on the eye icon reveals the password. checkemail
     * holds the email check from the most recent sign-in tap.
     */
    boolean isShowing, checkemail;

    public SignInFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SignInFragment.
     */
    public static SignInFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle, which onCreate reads back under the same
        // keys.
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, and then both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listeners are only set when the host is a SignUpActivity. Each cast needs that activity
        // to implement the matching interface, and every click handler below depends on these
        // fields.
        if (context instanceof SignUpActivity) {
            doNotHaveAccountClickListener = (SignUpActivity) context;
            skipClickListener = (SkipClickListener) context;
            signUpActivity = (SignUpActivity) context;
            signInClickListener = (SignInClickListener) context;
            googleSignInListener = (GoogleSignInListener) context;
            fbSignInListener = (FBSignInListener) context;
            forgotClickListener = (ForgotClickListener) context;
        }
    }

    //implement show password visibilty
    private void showPassword(EditText password, Boolean isShowing, ImageView showpassword, int resource) {
        // The typeface is read before the input type changes and applied again afterwards, so the
        // font stays the same in both masked and plain modes.
        Typeface face = password.getTypeface();
        // The isShowing argument is the field's value at the moment of the tap. If the password is
        // hidden, it is shown as plain text with a red icon; otherwise it is masked again with a
        // grey icon.
        if (!isShowing) {
            Drawable img = getResources().getDrawable(R.drawable.show_password);
            img.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
            showpassword.setBackgroundDrawable(img);
            password.setInputType(InputType.TYPE_CLASS_TEXT);
            password.setTypeface(face);
            // The field is flipped here, so the next tap takes the other branch.
            this.isShowing = true;
        } else {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setTypeface(face);
            Drawable img = getResources().getDrawable(R.drawable.show_password);
            img.setColorFilter(getResources().getColor(R.color.grey2), PorterDuff.Mode.SRC_IN);
            showpassword.setBackgroundDrawable(img);
            this.isShowing = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        emailEt = (EditText) view.findViewById(R.id.emailEt);
        passwordEt = (EditText) view.findViewById(R.id.passwordEt);
        forgot_btn = (TextView) view.findViewById(R.id.forgot_btn);

        //clickevent for showpassword to toggle visibility
        showPassword = (ImageView) view.findViewById(R.id.showPassword);
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the current state lets showPassword work out which way to toggle. The
                // last argument is not read by that method.
                showPassword(passwordEt, isShowing, showPassword, 0);
            }
        });

        //clickevent for forgot password
        forgot_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Forgot password needs a valid email already typed in the field, because that
                // email is the only thing passed to the listener.
                if (CommonUtils.isValidEmail(emailEt.getText().toString())) {
                    forgotClickListener.forgotbtnOnClick(emailEt.getText().toString());
                } else {
                    CommonUtils.showSnackBar(signUpActivity, getResources().getString(R.string.input_registered_email)
                            , (getResources().getColor(R.color.red))
                            , (getResources().getColor(R.color.white)));
                }
            }
        });

        sign_in_btn = (Button) view.findViewById(R.id.sign_in_btn);
        sign_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: an empty field shows the all-fields message first, then
                // email validity, then password length.
                if (emailEt.getText().length() > 0 && passwordEt.getText().length() > 0) {
                    checkemail = CommonUtils.isValidEmail(emailEt.getText().toString().trim());

                    // Here the password length counts any surrounding spaces, while the message
                    // branch below trims first. For example, "12345" with a valid email fails
                    // here, is still 5 after trimming, and shows the too-short message.
                    if (checkemail && passwordEt.getText().length()>=6) {
                        SignUpRequest signUpRequest = new SignUpRequest();
                        signUpRequest.setEmail(emailEt.getText().toString().trim());
                        signUpRequest.setPlatformId(Constants.REQUEST_TYPE_ANDROID);

                        try {
                            // Only the output of CommonUtils.hashMD5 goes into the request, never
                            // the typed text. If NoSuchAlgorithmException is thrown, the trace is
                            // printed, setPassword is not called, and the request is still
                            // dispatched.
                            signUpRequest.setPassword(CommonUtils.hashMD5(passwordEt.getText().toString()));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        // The button is disabled before dispatch so repeated taps do not send
                        // duplicate requests. Only enableClickOfSkip turns it back on.
                        sign_in_btn.setEnabled(false);
                        signInClickListener.signInOnClick(signUpRequest);
                    } else if (!CommonUtils.isValidEmail(emailEt.getText().toString().trim())) {
                        CommonUtils.showSnackBar(signUpActivity, getResources().getString(R.string.input_invalid_email)
                                , (getResources().getColor(R.color.red))
                                , (getResources().getColor(R.color.white)));
                    } else if (passwordEt.getText().toString().trim().length() < 6) {
                        CommonUtils.showSnackBar(signUpActivity, getResources().getString(R.string.password_less_character)
                                , (getResources().getColor(R.color.red))
                                , (getResources().getColor(R.color.white)));
                    }
                } else {
                    CommonUtils.showSnackBar(signUpActivity, getResources().getString(R.string.empty_all_field)
                            , (getResources().getColor(R.color.red))
                            , (getResources().getColor(R.color.white)));
                }

            }
        });
        doNotHaveAccountTv = (TextView) view.findViewById(R.id.do_not_have_account_tv);
        doNotHaveAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 doNotHaveAccountClickListener.doNotHaveAccountOnClick();
            }
        });
        skipTv = (TextView) view.findViewById(R.id.skip_tv);
        // ORing the flag adds the underline and keeps the paint flags the view already had.
        skipTv.setPaintFlags(skipTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip is disabled on tap for the same reason as sign-in, and is re-enabled
                // through enableClickOfSkip.
                skipTv.setEnabled(false);
                skipClickListener.onSkipClicked();
            }
        });

        fBSignIn = (ImageView) view.findViewById(R.id.facebook_sign_in);
        fBSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both social sign-in buttons pass Constants.SIGN_IN to their listeners, and the
                // listener receives no other data from this screen.
                fbSignInListener.onFBSignInClicked(Constants.SIGN_IN);
            }
        });

        googleSignIn = (ImageView) view.findViewById(R.id.google_sign_in);
        googleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignInListener.onGoogleSignInClicked(Constants.SIGN_IN);
            }
        });

        // The keyboard is hidden every time the view is created.
        CommonUtils.hideKeyboard(signUpActivity);
        return view;
    }

    /**
     * The host calls this to restore the two controls that the sign-in and skip handlers disabled.
     * It must run after onCreateView, since both fields are assigned there.
     */
    public void enableClickOfSkip() {
        sign_in_btn.setEnabled(true);
        skipTv.setEnabled(true);
    }

    /**
     * The host activity implements these interfaces, and onAttach casts it to each one.
     */
    public interface DoNotHaveAccountClickListener {
        void doNotHaveAccountOnClick();
    }

    public interface SignInClickListener {
        /**
         * The request carries the trimmed email, the Android platform id and, unless hashing
         * failed, the hashed password.
         */
        void signInOnClick(SignUpRequest signUpRequest);
    }

    public interface ForgotClickListener {
        /**
         * The email passed in has already passed CommonUtils.isValidEmail in the Forgot handler.
         */
        void forgotbtnOnClick(String email);
    }
}
