/*
 * Builds the sign-up form view, wires each control to the host activity, and checks the input
 * before handing it on. onAttach must run first: it stores the host as SignUpActivity and as each
 * of the five listener interfaces, and every click handler set up in onCreateView calls through
 * those references. When a request goes out while the device is connected, sign-up or skip
 * disables itself, and the activity turns them back on through enableClickOfSkip. The password eye
 * changes the field's input type and the isShowing flag together.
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

import java.security.NoSuchAlgorithmException;

/**
 * The e-mail sign-up form hosted by SignUpActivity, the counterpart of SignInFragment. It checks
 * the fields and hands a SignUpRequest to the activity; it also offers skip (guest), Google and
 * Facebook sign-in, and a link to the sign-in form.
 */
public class SignUpFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * The host, kept only when it is a SignUpActivity; its networkMonitor decides whether buttons
     * get disabled, and it is the activity the snackbars are shown on.
     */
    SignUpActivity signUpActivity;

    /**
     * All five listeners are the same host activity cast to each interface in onAttach; a
     * SignUpActivity that lacks one of them fails there with a ClassCastException.
     */
    private AlreadyHaveAccountClickListener alreadyHaveAccountClickListener;
    private SignUpListener signUpListener;
    private SkipClickListener skipClickListener;
    private GoogleSignInListener googleSignInListener;
    private FBSignInListener fbSignInListener;

    EditText firstNameEt;
    EditText lastNameEt;
    EditText emailEt;
    EditText passwordEt;
    private ImageView showPassword;
    Button sign_up_btn;
    private TextView alreadyHaveAccountTv;
    private TextView skipTv;
    private ImageView fBSignIn;
    private ImageView googleSignIn;
    /**
     * True while the password is shown as plain text; read by the eye's click handler and flipped
     * inside showPassword, false until the first tap.
     */
    boolean isShowing;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SignUpFragment.
     */
    public static SignUpFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments bundle rather than in constructor fields, because
        // the system recreates fragments through the empty constructor and restores only the
        // arguments.
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance, and the fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignUpActivity) {
            signUpActivity = (SignUpActivity) context;
            alreadyHaveAccountClickListener = (AlreadyHaveAccountClickListener) context;
            signUpListener = (SignUpListener) context;
            skipClickListener = (SkipClickListener) context;
            googleSignInListener = (GoogleSignInListener) context;
            fbSignInListener = (FBSignInListener) context;
        }
    }

    //implement show password visibilty
    private void showPassword(EditText password, boolean isShowing, ImageView showpassword) {
        // Changing the input type can swap the field's typeface, so the current one is saved here
        // and set back after the change.
        Typeface face = password.getTypeface();
        Drawable img = getResources().getDrawable(R.drawable.show_password);
        // The parameter is the state before the tap: false means the text is masked now, so it is
        // revealed and the eye tinted red; true masks it again and tints the eye grey.
        if (!isShowing) {
            img.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
            password.setInputType(InputType.TYPE_CLASS_TEXT);
            this.isShowing = true;
        } else {
            img.setColorFilter(getResources().getColor(R.color.grey2), PorterDuff.Mode.SRC_IN);
            // The password variation is combined with TYPE_CLASS_TEXT because input-type
            // variations only apply within a class.
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            this.isShowing = false;
        }
        password.setTypeface(face);
        showpassword.setBackgroundDrawable(img);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        firstNameEt = (EditText) view.findViewById(R.id.firstNameEt);
        lastNameEt = (EditText) view.findViewById(R.id.lastNameEt);
        emailEt = (EditText) view.findViewById(R.id.emailEt);
        passwordEt = (EditText) view.findViewById(R.id.passwordEt);

        //clickevent for showpassword to toggle visibility
        showPassword = (ImageView) view.findViewById(R.id.showPassword);
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the field so the toggle acts on the current state; showPassword then
                // stores the new state back into it.
                showPassword(passwordEt, isShowing, showPassword);
            }
        });

        sign_up_btn = (Button) view.findViewById(R.id.sign_up_btn);
        sign_up_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignUpClicked();
            }
        });

        alreadyHaveAccountTv = (TextView) view.findViewById(R.id.already_have_account_tv);
        alreadyHaveAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alreadyHaveAccountClickListener.onHaveAccountClick();
            }
        });

        skipTv = (TextView) view.findViewById(R.id.skip_tv);
        // OR-ing keeps the view's existing paint flags and only adds the underline.
        skipTv.setPaintFlags(skipTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the activity only shows a snackbar, so skip stays usable.
                if (signUpActivity.networkMonitor.isConnected()) {
                    skipTv.setEnabled(false);
                }
                skipClickListener.onSkipClicked();
            }
        });

        fBSignIn = (ImageView) view.findViewById(R.id.facebook_sign_in);
        fBSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the social sign-in with Constants.SIGN_UP; the Google button below passes
                // the same value.
                fbSignInListener.onFBSignInClicked(Constants.SIGN_UP);
            }
        });

        googleSignIn = (ImageView) view.findViewById(R.id.google_sign_in);
        googleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignInListener.onGoogleSignInClicked(Constants.SIGN_UP);
            }
        });

        CommonUtils.hideKeyboard(signUpActivity);
        return view;
    }

    /**
     * Checks the fields in order (all filled, names, e-mail, password length) and shows the first
     * problem. A valid form goes to the activity with the password as its MD5 hash.
     */
    private void onSignUpClicked() {
        // Names and e-mail are trimmed, but the password is kept exactly as typed, so spaces count
        // towards its length: "  abcd" has six characters and passes the length check.
        String firstName = firstNameEt.getText().toString().trim();
        String lastName = lastNameEt.getText().toString().trim();
        String email = emailEt.getText().toString().trim();
        String password = passwordEt.getText().toString();

        // Emptiness is checked first, so a first name of only spaces trims to "" and reports
        // empty_all_field rather than an invalid name.
        if (firstName.length() > 0 && lastName.length() > 0 && email.length() > 0 && password.length() > 0) {
            if (!CommonUtils.checkForValidUsername(firstName) || !CommonUtils.checkForValidUsername(lastName)) {
                showError(R.string.input_invalid_name);
            } else if (!CommonUtils.isValidEmail(email)) {
                showError(R.string.input_invalid_email);
            } else if (password.length() < 6) {
                // Reached only with valid names and e-mail; a five-character password such as
                // "abcde" stops here, while six or more passes.
                showError(R.string.password_less_character);
            } else {
                SignUpRequest signUpRequest = new SignUpRequest();
                signUpRequest.setFirstName(firstName);
                signUpRequest.setLastName(lastName);
                signUpRequest.setEmail(email);
                signUpRequest.setPlatformId(Constants.REQUEST_TYPE_ANDROID);
                try {
                    // Only the MD5 hash of the password is put into the request; the plain text is
                    // never sent on from this method.
                    signUpRequest.setPassword(CommonUtils.hashMD5(password));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The activity re-enables the button through enableClickOfSkip once the server
                // answers. Offline it only shows a snackbar, so the button stays usable.
                if (signUpActivity.networkMonitor.isConnected()) {
                    sign_up_btn.setEnabled(false);
                }
                signUpListener.onSignUpClick(signUpRequest);
            }
        } else {
            showError(R.string.empty_all_field);
        }
    }

    /**
     * Every validation message appears the same way, as a snackbar on the host activity built with
     * the red and white colours.
     */
    private void showError(int messageId) {
        CommonUtils.showSnackBar(signUpActivity, getResources().getString(messageId)
                , (getResources().getColor(R.color.red))
                , (getResources().getColor(R.color.white)));
    }

    /**
     * Makes sign-up and skip usable again after the server answered. Does nothing before the view
     * exists.
     */
    public void enableClickOfSkip() {
        if (sign_up_btn != null) {
            sign_up_btn.setEnabled(true);
        }
        if (skipTv != null) {
            skipTv.setEnabled(true);
        }
    }

    /**
     * Implemented by the host; the "already have an account" link calls it with no data.
     */
    public interface AlreadyHaveAccountClickListener {
        void onHaveAccountClick();
    }

    /**
     * Implemented by the host; it receives only requests that passed every check, with the
     * password already hashed.
     */
    public interface SignUpListener {
        void onSignUpClick(SignUpRequest signUp);
    }
}
