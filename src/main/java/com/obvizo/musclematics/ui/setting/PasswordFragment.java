/*
 * Lets the user change their password through three fields: old, new and confirmation. Each field
 * has an icon that toggles between plain and masked text. Tapping update runs verifyPassword, and
 * only if that passes does updatePassword hash the entries and send them with the stored access
 * token through the host activity's API interface. The outcome is reported in a snackbar. The
 * request's observer is kept in a field so that onDestroy can dispose of it. The views exist only
 * after onCreateView has run initializeXML.
 */
package com.obvizo.musclematics.ui.setting;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.UpdatePasswordResponse;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.SharedPreferenceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * {@link Fragment} subclass for changing the user's password.
 * Use the {@link PasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PasswordFragment extends Fragment {
    /**
     * Argument keys used by newInstance; onCreate reads both values back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Visibility state for each field, where false means masked; showPassword reads and flips
     * these.
     */
    private boolean isShowingConfirmPassword;
    private boolean isShowingNewPassword;
    private boolean isShowingOldPassword;

    private View view;
    /**
     * Holds the observer of the latest request so that onDestroy can dispose of it.
     */
    private DisposableObserver<BaseResponse<UpdatePasswordResponse>> disposableObserver;
    private EditText editOldPassword;
    private EditText editNewPassword;
    private EditText editConfirmPassword;
    private ImageView showNewPassword;
    private ImageView showOldPassword;
    private ImageView showConfirmPassword;
    ProgressBar iv_loading;


    public PasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PasswordFragment.
     */
    public static PasswordFragment newInstance(String param1, String param2) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The values go through setArguments so they come back when the system recreates the
        // fragment through its empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Needed so that the system calls onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_password, container, false);
        initializeXML();
        return view;
    }

    /**
     * Must run after view is inflated, because the listeners it installs use the fields it assigns
     * here.
     */
    private void initializeXML() {
        iv_loading = (ProgressBar) view.findViewById(R.id.iv_loading);
        // The progress bar starts hidden and is shown only while updatePassword's request runs.
        iv_loading.setVisibility(View.GONE);
        editOldPassword = (EditText) view.findViewById(R.id.editOldPassword);
        editNewPassword = (EditText) view.findViewById(R.id.editNewPassword);
        editConfirmPassword = (EditText) view.findViewById(R.id.editConfirmPassword);
        showNewPassword = (ImageView) view.findViewById(R.id.showNewPassword);
        showOldPassword = (ImageView) view.findViewById(R.id.showOldPassword);
        showConfirmPassword = (ImageView) view.findViewById(R.id.showConfirmPassword);

        showNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current flag is passed by value, so showPassword writes the new state back
                // to the matching field itself.
                showPassword(editNewPassword, isShowingNewPassword, showNewPassword);
            }
        });

        showOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword(editOldPassword, isShowingOldPassword, showOldPassword);
            }
        });

        showConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword(editConfirmPassword, isShowingConfirmPassword, showConfirmPassword);
            }
        });

        view.findViewById(R.id.update_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyPassword()) {
                    updatePassword();
                }
            }
        });
    }

    /**
     * Toggles one field between plain and masked input, tinting the icon red while text is shown
     * and grey while it is masked. isShowing is a copy of the flag, so the method finds which
     * field it was given by comparing editText with the three fields and updates that flag. A
     * field matching none of them changes appearance but updates no flag.
     */
    private void showPassword(EditText editText, Boolean isShowing, ImageView showImage) {
        // setInputType can replace the typeface, so the one read here is applied again after each
        // input-type change.
        Typeface typeface = editText.getTypeface();
        if (!isShowing) {
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // uses of the same resource.
            Drawable yourDrawable = getResources().getDrawable(R.drawable.show_password).mutate();
            yourDrawable.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
            showImage.setBackgroundDrawable(yourDrawable);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTypeface(typeface);
            if (editText.equals(editNewPassword)) {
                isShowingNewPassword = true;
            } else if (editText.equals(editOldPassword)) {
                isShowingOldPassword = true;
            } else if (editText.equals(editConfirmPassword)) {
                isShowingConfirmPassword = true;
            }

        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTypeface(typeface);
            Drawable yourDrawable = getResources().getDrawable(R.drawable.show_password).mutate();
            yourDrawable.setColorFilter(getResources().getColor(R.color.grey2), PorterDuff.Mode.SRC_IN);
            showImage.setBackgroundDrawable(yourDrawable);
            if (editText.equals(editNewPassword)) {
                isShowingNewPassword = false;
            } else if (editText.equals(editOldPassword)) {
                isShowingOldPassword = false;
            } else if (editText.equals(editConfirmPassword)) {
                isShowingConfirmPassword = false;
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one snackbar. First, all three
     * fields must be non-blank after trimming. Next, each must be at least six characters long.
     * Finally, new must equal confirm.
     */
    private boolean verifyPassword() {

        if (editOldPassword.getText().toString().trim().length() > 0 && editNewPassword.getText().toString().trim().length() > 0 && editConfirmPassword.getText().toString().trim().length() > 0) {
            // Length is counted untrimmed here: an entry of "  abcd " is seven characters and
            // passes, even though its trimmed text is only four.
            if (editOldPassword.getText().length() >= 6 && editNewPassword.getText().length() >= 6 && editConfirmPassword.getText().length() >= 6) {
                if (editNewPassword.getText().toString().equals(editConfirmPassword.getText().toString()))
                    return true;
                else {
                    CommonUtils.showSnackBar(getActivity(), getResources().getString(R.string.password_do_not_match), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                    return false;
                }
            } else {
                CommonUtils.showSnackBar(getActivity(), getResources().getString(R.string.password_less_character), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                return false;
            }
        } else {
            CommonUtils.showSnackBar(getActivity(), getResources().getString(R.string.password_can_not_empty), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
            return false;
        }
    }

    /**
     * Expects verifyPassword to have passed and the host activity to be MainActivity; otherwise
     * the cast below throws ClassCastException.
     */
    private void updatePassword() {
        iv_loading.setVisibility(View.VISIBLE);
        // All three entries, including the confirmation, are sent as the output of
        // CommonUtils.convertStringToMd5, packed in an UpdatePasswordResponse as the request body.
        final UpdatePasswordResponse updatePasswordResponse = new UpdatePasswordResponse(CommonUtils.convertStringToMd5(editOldPassword.getText().toString()), CommonUtils.convertStringToMd5(editNewPassword.getText().toString()), CommonUtils.convertStringToMd5(editConfirmPassword.getText().toString()));

        // The access token is read from the LOGINDETAIL preferences under the key named by
        // R.string.ACCESSTOKEN, with an empty string if it is absent. The call runs on the io
        // scheduler and delivers results on the main thread, which the callbacks need because they
        // touch views.
        disposableObserver =
                ((MainActivity) getActivity()).mApiInterface.updatePassword(SharedPreferenceManager.getSharedPreference(getActivity(), Constants.LOGINDETAIL).getString(getActivity().getString(R.string.ACCESSTOKEN), ""), updatePasswordResponse)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<BaseResponse<UpdatePasswordResponse>>() {
                            @Override
                            public void onNext(BaseResponse<UpdatePasswordResponse> baseResponse) {
                                // Both outcomes hide the progress bar and show the server's
                                // message, green on success and red otherwise. Only success clears
                                // the three fields.
                                if (baseResponse.isSuccess()) {
                                    iv_loading.setVisibility(View.GONE);
                                    editOldPassword.setText("");
                                    editNewPassword.setText("");
                                    editConfirmPassword.setText("");
                                    CommonUtils.showSnackBar(getActivity(), baseResponse.getMessage(), getResources().getColor(R.color.green), getResources().getColor(R.color.white));
                                } else {
                                    iv_loading.setVisibility(View.GONE);
                                    CommonUtils.showSnackBar(getActivity(), baseResponse.getMessage(), getResources().getColor(R.color.red), getResources().getColor(R.color.white));

                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                iv_loading.setVisibility(View.GONE);
                                CommonUtils.showSnackBar(getActivity(), getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                            }

                            // Nothing is left to do on completion, since onNext has already
                            // updated the screen.
                            @Override
                            public void onComplete() {

                            }
                        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing of the observer stops callbacks that touch views and getActivity() from
        // running after the fragment is destroyed.
        if (disposableObserver != null && !disposableObserver.isDisposed()) {
            disposableObserver.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out returns false, so the item is reported as not handled here; every other item
        // goes to the default handling.
        switch (item.getItemId()) {
            case R.id.action_sign_out:
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
