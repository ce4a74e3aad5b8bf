/*
 * Loads the signed-in user's measurement unit and workout flag from the server when the fragment
 * is created, shows them in a radio group and a switch, and posts the edited values back when save
 * is clicked. Both requests go through the hosting MainActivity's API interface with the access
 * token from the login shared preferences; they run on the IO scheduler and report on the main
 * thread. The preference returned by the load is kept in a field, and saving waits for it because
 * its id, user id and language id are copied into the request. A successful save refreshes the
 * controls from the server's reply and stores the measurement unit in the default shared
 * preferences.
 */
package com.obvizo.musclematics.ui.setting;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.PreferenceResponse;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.SharedPreferenceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class PreferencesFragment extends Fragment {

    /**
     * Hidden when the view is inflated, shown while a save is running, and hidden again when the
     * save answers or fails.
     */
    ProgressBar iv_loading;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments bundle in onCreate.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Holds the subscription of whichever request was started last, so onDestroy disposes only
     * that one.
     */
    private DisposableObserver<BaseResponse<PreferenceResponse>> disposableObserver;
    private Disposable disposable;
    private Switch switchAllowWorkout;
    private RadioGroup radioGroup;
    private Button saveButton;
    private RadioButton radioImperial;
    private RadioButton radioMetric;
    /**
     * The preference from the last successful load; while it is null, the save button does
     * nothing.
     */
    private PreferenceResponse preferenceResponse=null;

    public PreferencesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PreferencesFragment.
     */
    public static PreferencesFragment newInstance(String param1, String param2) {
        PreferencesFragment fragment = new PreferencesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // onCreate reads the arguments back under the same two keys.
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
        // The fetch starts here, and its reply is applied to the controls in onNext on the main
        // thread.
        getPreferenceData();

    }

    /*
    * privideng data to save the preference data
    * */
    public void savePreferenceData(PreferenceResponse preferenceResponse) {
        // The host activity must be a MainActivity for this cast. The token is read from the
        // ACCESSTOKEN key of the login preferences, and an empty string is sent when none is
        // stored.
        disposableObserver = ((MainActivity) getActivity()).mApiInterface
                .savePreferenceData(SharedPreferenceManager.getSharedPreference(getActivity(), Constants.LOGINDETAIL).getString(getActivity().getString(R.string.ACCESSTOKEN), ""),
                        preferenceResponse).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<PreferenceResponse>>() {
                    @Override
                    public void onNext(BaseResponse<PreferenceResponse> response) {

                        // The controls are refreshed from the preference the server returns when
                        // the call succeeds and carries data; otherwise its message is shown in red.
                        if (response.isSuccess() && response.getData() != null) {
                            setDataToControls(response.getData());

                            CommonUtils.showSnackBar(getActivity(), response.getMessage(), getResources().getColor(R.color.green), getResources().getColor(R.color.white));
                            iv_loading.setVisibility(View.GONE);

                        } else {
                            CommonUtils.showSnackBar(getActivity(), response.getMessage(), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                            iv_loading.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed save only hides the spinner and shows no message, unlike a
                        // failed load.
                        iv_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    public void getPreferenceData() {

        disposableObserver = ((MainActivity) getActivity()).mApiInterface.
                getPreferenceData(SharedPreferenceManager.getSharedPreference(getActivity(), Constants.LOGINDETAIL)
                        .getString(getActivity().getString(R.string.ACCESSTOKEN), ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<PreferenceResponse>>() {
                    @Override
                    public void onNext(BaseResponse<PreferenceResponse> response) {
                        // A reply is applied only when it reports success and carries data; any
                        // other reply leaves both the controls and the kept preference unchanged.
                        if (response.isSuccess() && response != null) {
                            if (response != null && response.getData() != null) {
                                // Keeping this value is what lets getDataFromControls build a save
                                // request.
                                preferenceResponse = response.getData();
                                setDataToControls(preferenceResponse);

                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After a failed load, preferenceResponse stays null, so the save button
                        // does nothing.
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
    private void setDataToControls(PreferenceResponse preferenceResponse) {


        // An id of 0, which getDataFromControls sends when neither button is checked, leaves the
        // radio group and the stored unit untouched. An id that matches neither constant also
        // changes nothing.
        if (preferenceResponse.getMeasurementId() != 0) {
            if (preferenceResponse.getMeasurementId() == Constants.MEASUREMENT_METRIC) {
                // The unit is also written under MEASUREMENT_TYPE so that it outlives this screen;
                // apply() writes in the background without blocking the main thread.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(Constants.MEASUREMENT_TYPE, Constants.MEASUREMENT_METRIC).apply();

                radioGroup.check(R.id.radioMetric);
            } else if (preferenceResponse.getMeasurementId() == Constants.MEASUREMENT_IMPERIAL) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(Constants.MEASUREMENT_TYPE, Constants.MEASUREMENT_IMPERIAL).apply();
                radioGroup.check(R.id.radioImperial);
            }
        }
        if (preferenceResponse.getAllowWorkout()) {
            switchAllowWorkout.setChecked(true);
        } else {
            switchAllowWorkout.setChecked(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_preferences, container, false);
        radioImperial = (RadioButton) view.findViewById(R.id.radioImperial);
        radioMetric = (RadioButton) view.findViewById(R.id.radioMetric);
        switchAllowWorkout = (Switch) view.findViewById(R.id.switchAllowWorkout);
        // The spinner starts hidden and appears only once a save begins.
        iv_loading =view.findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.GONE);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            getDataFromControls();
            }
        });

        return view;
    }


    /*
    * private function to get the data from controls
    * */
    private void getDataFromControls() {
        // Saving needs the loaded preference for its id, user id and language id.
        if (preferenceResponse != null) {
            iv_loading.setVisibility(View.VISIBLE);
            // This stays 0 when neither radio button is checked.
            int measurementId=0;
            if(radioImperial.isChecked()){
                measurementId=Constants.MEASUREMENT_IMPERIAL;
            }else if(radioMetric.isChecked()){
                measurementId=Constants.MEASUREMENT_METRIC;
            }
            boolean selectedValue=switchAllowWorkout.isChecked();

            // The arguments follow the constructor's order: id, user id, language id, measurement
            // id, then the workout flag.
            PreferenceResponse preferenceRequest = new PreferenceResponse(preferenceResponse.getId(),
                    preferenceResponse.getUserId(),preferenceResponse.getLanguageId()
                    ,measurementId,selectedValue );
            savePreferenceData(preferenceRequest);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending callback from touching views after the fragment is destroyed.
        if (disposableObserver != null && !disposableObserver.isDisposed()) {
            disposableObserver.dispose();
        }
    }

}
