/*
 * Shows the user's first name, last name and email, loaded from the server when the view is
 * created, and sends the edited values back on save once they pass validation. Load and save both
 * go through the hosting MainActivity's API interface with the access token from the login shared
 * preferences; they run on the IO scheduler, report on the main thread, and each keeps its own
 * observer field so that onDestroy can dispose both. onCreateView must run initializeXML before
 * getProfileData, because the load shows the progress bar and later writes into the text fields.
 */
package com.obvizo.musclematics.ui.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.LoginResponse;
import com.obvizo.musclematics.rest.model.ProfileDetailResponse;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.SharedPreferenceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ProfileFragment extends Fragment {

    /**
     * Shown while the profile loads or saves.
     */
    ProgressBar iv_loading;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private DisposableObserver<BaseResponse<ProfileDetailResponse>> disposableObserverProfile;
    private String mParam1;
    private String mParam2;
    /**
     * The profile from the last successful load; saving does not read it.
     */
    private LoginResponse loginResponse;
    private EditText editFirstName;
    private EditText editLastName;
    private EditText editEmail;
    private DisposableObserver<BaseResponse<LoginResponse>> disposableObserver;
    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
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

        // Hides the soft keyboard as soon as the fragment is created.
        CommonUtils.hideKeyboard(getActivity());
    }

    /**
     * The inflated root, which is assigned in onCreateView before initializeXML looks up the
     * controls in it.
     */
    private View view;
    private void initializeXML() {

        // This works only after view has been assigned.
        editFirstName=(EditText)view.findViewById(R.id.editFirstName);
        editLastName=(EditText)view.findViewById(R.id.editLastName);
        editEmail=(EditText)view.findViewById(R.id.editEmail);
        iv_loading =view.findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.GONE);

        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            getDataFromControls();
            }
        });
    }

    
    /*
    * private function to get the data from controls
    * */
    private void getDataFromControls() {
        // No request is sent unless all three fields pass validation.
        if(verifyControls())
        {
            // The request carries only the three edited fields, and nothing from the loaded
            // profile is copied into it.
            ProfileDetailResponse profileDetailResponse=new ProfileDetailResponse();
            profileDetailResponse.setFirstName(editFirstName.getText().toString());
            profileDetailResponse.setLastName(editLastName.getText().toString());
            profileDetailResponse.setEmail(editEmail.getText().toString());
            saveProfileData(profileDetailResponse);
        }
    }
    /*
    * verify the controls
    * */
    private boolean verifyControls() {

        // The outer test fails when any field is blank after trimming or is rejected by its
        // checker, and the checkers receive the untrimmed text. The branches below then report
        // only the first bad field, in the order first name, last name, email; for example, a
        // blank last name with a bad email shows just the name message.
        if (editFirstName.getText().toString().trim().length() <= 0 || !(CommonUtils.checkForValidUsername(editFirstName.getText().toString()))
                || editLastName.getText().toString().trim().length() <= 0 || !(CommonUtils.checkForValidUsername(editLastName.getText().toString()))
                || editEmail.getText().toString().trim().length() <= 0 || !(CommonUtils.isValidEmail(editEmail.getText().toString())) ) {

            if (editFirstName.getText().toString().trim().length() <= 0 || !(CommonUtils.checkForValidUsername(editFirstName.getText().toString()))) {
                CommonUtils.showSnackBar(getActivity(), getResources().getString(R.string.input_invalid_name), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
            } else if (editLastName.getText().toString().trim().length() <= 0 || !(CommonUtils.checkForValidUsername(editLastName.getText().toString()))) {
                CommonUtils.showSnackBar(getActivity(), getResources().getString(R.string.input_invalid_name), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
            }  else if (editEmail.getText().toString().trim().length() <= 0 || !(CommonUtils.isValidEmail(editEmail.getText().toString()))) {
                CommonUtils.showSnackBar(getActivity(), getResources().getString(R.string.input_invalid_email), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
            }

            // Every failing case returns false here, whichever message was shown.
            return false;
        }
        return true;
    }
    /*
    * privideng data to save the profile data
    * */
    public void saveProfileData(ProfileDetailResponse profileDetailResponse) {
        // The spinner is shown before the request and hidden on success, on a server rejection or
        // on an error.
        iv_loading.setVisibility(View.VISIBLE);
        disposableObserverProfile = ((MainActivity) getActivity()).mApiInterface
                .saveProfileData(SharedPreferenceManager.getSharedPreference(getActivity(), Constants.LOGINDETAIL).getString(getActivity().getString(R.string.ACCESSTOKEN), ""),profileDetailResponse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<ProfileDetailResponse>>() {
                    @Override
                    public void onNext(BaseResponse<ProfileDetailResponse> response) {

                        // The server's message is shown in green on success and in red otherwise;
                        // the text fields are not refreshed from the reply.
                        if (response.isSuccess() ) {
                            CommonUtils.showSnackBar(getActivity(), response.getMessage(), getResources().getColor(R.color.green), getResources().getColor(R.color.white));
                            iv_loading.setVisibility(View.GONE);

                        } else {
                            CommonUtils.showSnackBar(getActivity(), response.getMessage(), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                            iv_loading.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed save only hides the spinner and shows no message.
                        iv_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
    public void getProfileData() {
        // The spinner is hidden again when a successful reply with data arrives, or when an error
        // occurs.
        iv_loading.setVisibility(View.VISIBLE);
        disposableObserver = ((MainActivity) getActivity()).mApiInterface.
                getProfileData(SharedPreferenceManager.getSharedPreference(getActivity(), Constants.LOGINDETAIL).getString(getActivity().getString(R.string.ACCESSTOKEN), ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        // The fields are filled only from a reply that reports success and carries
                        // data.
                        if (response.isSuccess() && response != null) {
                            if (response != null && response.getData() != null) {
                                iv_loading.setVisibility(View.GONE);
                                loginResponse = response.getData();
                                setDataToControls(loginResponse);
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        iv_loading.setVisibility(View.GONE);
                        // A failed load shows the network-unavailable message in red.
                        CommonUtils.showSnackBar(getActivity(), getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
    /*
    * private function to setdata to controls
    * */
    private void setDataToControls(LoginResponse profile) {
        // Null values are skipped so the field keeps its current text.
        if(profile.getFirstName() !=null) {
            editFirstName.setText(profile.getFirstName());
        }
        if(profile.getLastName() !=null) {
            editLastName.setText(profile.getLastName());
        }
        if(profile.getEmail()!=null) {
            editEmail.setText(profile.getEmail());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_profile, container, false);
        // The controls must be looked up before the load starts, because its callbacks use them.
        initializeXML();
        getProfileData();
        return view;
    }
    @Override
    public void onDestroy() {
        // Calling super first does not stop the disposals below.
        super.onDestroy();
        // Disposes the profile load and save requests so their callbacks do not reach destroyed
        // views.
        if (disposableObserver != null && !disposableObserver.isDisposed()) {
            disposableObserver.dispose();
        }
        if (disposableObserverProfile != null && !disposableObserverProfile.isDisposed()) {
            disposableObserverProfile.dispose();
        }
    }

}
