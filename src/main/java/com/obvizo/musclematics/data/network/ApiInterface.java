/*
 * Declares the Retrofit endpoints of the backend: sign-in and sign-up, workouts, exercises and
 * their logged history, calendar views, analytics, profile, preferences, subscription and master
 * data. Paths are relative to the Retrofit base URL. Every method returns an RxJava Observable of
 * BaseResponse wrapping the typed payload, so nothing is sent until the Observable is subscribed.
 * Authenticated calls take the session token as an accessToken header argument on each call; the
 * sign-in, sign-up, password-reset and master-data calls take none.
 */
package com.obvizo.musclematics.data.network;

import com.obvizo.musclematics.data.database.Muscles;
import com.obvizo.musclematics.data.database.WorkoutLog;
import com.obvizo.musclematics.rest.model.AnalyticsRequest;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.BlankResponse;
import com.obvizo.musclematics.rest.model.CalendarRequest;
import com.obvizo.musclematics.rest.model.CalendarResponse;
import com.obvizo.musclematics.rest.model.CreateExerciseRequest;
import com.obvizo.musclematics.rest.model.CreateWorkoutRequest;
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse;
import com.obvizo.musclematics.rest.model.ExerciseList;
import com.obvizo.musclematics.rest.model.ExerciseRequest;
import com.obvizo.musclematics.rest.model.FbRequest;
import com.obvizo.musclematics.rest.model.FirebaseRequest;
import com.obvizo.musclematics.rest.model.GmailRequest;
import com.obvizo.musclematics.rest.model.GraphDetailResponse;
import com.obvizo.musclematics.rest.model.LoginResponse;
import com.obvizo.musclematics.rest.model.MasterData;
import com.obvizo.musclematics.rest.model.PreferenceResponse;
import com.obvizo.musclematics.rest.model.ProfileDetailResponse;
import com.obvizo.musclematics.rest.model.SignUpRequest;
import com.obvizo.musclematics.rest.model.SubscriptionRequest;
import com.obvizo.musclematics.rest.model.SubscriptionResponse;
import com.obvizo.musclematics.rest.model.UpdatePasswordResponse;
import com.obvizo.musclematics.rest.model.ViewSetModel;
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse;
import com.obvizo.musclematics.rest.model.WorkoutHistoryList;
import com.obvizo.musclematics.rest.model.WorkoutList;
import com.obvizo.musclematics.rest.model.WorkoutLogInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * A GET that still sends a JSON Content-Type header although it carries no body; the payload
     * type is the same one the password change call uses.
     */
    @GET("signout")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<UpdatePasswordResponse>> doSigOutUserFromApplication(@Header("accessToken") String accessToken);


    /**
     * Sends the edited set data as the body and expects the updated ViewSetModel in return;
     * fetchExerciseSets reads the same model type as a list.
     */
    @PUT("history/exercise")
    Observable<BaseResponse<ViewSetModel>> editExerciseViewLogs(@Header("accessToken") String accessToken,
                                                                @Body ViewSetModel viewSetModel);

    @PUT("history/log")
    Observable<BaseResponse<WorkoutLogInfo>> editWorkoutLog(@Header("accessToken") String accessToken,
                                                            @Body WorkoutLogInfo workoutLogInfo);

    /**
     * Email sign-in. guestLogin and signUp post the same SignUpRequest shape to other paths, and
     * all three answer with LoginResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("auth")
    Observable<BaseResponse<LoginResponse>> SignIn(@Body SignUpRequest signUpRequest);

    @Headers("Content-Type: application/json")
    @POST("auth/skip")
    Observable<BaseResponse<LoginResponse>> guestLogin(@Body SignUpRequest signUpRequest);

    /**
     * The two social logins differ only in path and request type, and both also yield a
     * LoginResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("social/fbAuth")
    Observable<BaseResponse<LoginResponse>> socialFbAuth(@Body FbRequest fbRequest);

    @Headers("Content-Type: application/json")
    @POST("social/googleAuth")
    Observable<BaseResponse<LoginResponse>> socialGoogleAuth(@Body GmailRequest gmailRequest);

    @Headers("Content-Type: application/json")
    @POST("signup")
    Observable<BaseResponse<LoginResponse>> signUp(@Body SignUpRequest signUpRequest);

    /**
     * Creation posts to the collection path and returns a WorkoutDetailResponse, the same type the
     * edit and detail calls return.
     */
    @Headers("Content-Type: application/json")
    @POST("workout")
    Observable<BaseResponse<WorkoutDetailResponse>> createWorkout(@Header("accessToken") String accessToken,
                                                                  @Body CreateWorkoutRequest createWorkoutRequest);

    @Headers("Content-Type: application/json")
    @POST("exercise")
    Observable<BaseResponse<ExerciseDetailResponse>> createExercise(@Header("accessToken") String accessToken,
                                                                    @Body CreateExerciseRequest createExerciseRequest);

    /**
     * Uploads a batch of locally stored WorkoutLog records in one body; Moshi writes them with
     * their Json names, such as workoutExeHistory and id.
     */
    @Headers("Content-Type: application/json")
    @POST("workout/logs/offline")
    Observable<BaseResponse<BlankResponse>> logWorkout(
            @Header("accessToken") String accessToken,
            @Body List<WorkoutLog> logs);

    /**
     * Retrofit refuses a null value for a Long path parameter, so the call errors out instead of
     * reaching the server; callers must pass a real id.
     */
    @GET("workout/save/{id}")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<WorkoutDetailResponse>> workoutSaveDetails(@Header("accessToken") String accessToken,
                                                                       @Path("id") Long id);

    /**
     * Same path shape as workoutSaveDetails but without the save segment; both return
     * WorkoutDetailResponse.
     */
    @GET("workout/{id}")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<WorkoutDetailResponse>> workoutDetails(@Header("accessToken") String accessToken,
                                                                   @Path("id") Long id);

    @GET("exercise/{id}")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<ExerciseDetailResponse>> exerciseDetails(@Header("accessToken") String accessToken,
                                                                     @Path("id") Long id);

    /**
     * Editing reuses the create request type and PUTs it to the collection path. Because no id
     * appears in the path, the body alone identifies the target.
     */
    @Headers("Content-Type: application/json")
    @PUT("exercise")
    Observable<BaseResponse<ExerciseDetailResponse>> editExercise(@Header("accessToken") String accessToken,
                                                                  @Body CreateExerciseRequest createExerciseRequest);
    /**
     * Unlike fetchMasterData, which passes languageId as a query parameter, this call sends it as
     * a languageId header.
     */
    @Headers("Content-Type: application/json")
    @PUT("workout")
    Observable<BaseResponse<WorkoutDetailResponse>> editWorkout(@Header("accessToken") String accessToken,
                                                                @Header("languageId") int languageID,
                                                                @Body CreateWorkoutRequest createWorkoutRequest);

    @DELETE("workout/{id}")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<BlankResponse>> deleteWorkout(@Header("accessToken") String accessToken,
                                                          @Path("id") Long id);

    /**
     * The path variable is named noteId while the Java parameter is id; Retrofit binds by the
     * annotation name, so only noteId must match the URL template.
     */
    @DELETE("history/exercise/{noteId}")
    Observable<BaseResponse<BlankResponse>> deleteExerciseLogs(@Header("accessToken") String accessToken,
                                                          @Path("noteId") Long id);

    /**
     * Deletes a whole workout history entry; the same path with GET is fetchWorkoutLogInfo.
     */
    @DELETE("history/{workoutHisId}")
    Observable<BaseResponse<BlankResponse>> deleteWorkoutLog(@Header("accessToken") String accessToken,
                                                          @Path("workoutHisId") Long id);

    @DELETE("exercise/{id}")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<BlankResponse>> deleteExercise(@Header("accessToken") String accessToken,
                                                          @Path("id") Long id);
    /**
     * Needs no token; the email goes into the URL path instead of a body.
     */
    @GET("pwd/reset/{email}")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<LoginResponse>> forgotPassword(@Path("email") String email);

    /**
     * Also puts the email in the path, but unlike forgotPassword it sends the access token.
     */
    @GET("signup/resend/{email}")
    Observable<BaseResponse<BlankResponse>> resendVerificationEmail(
            @Header("accessToken") String accessToken,
            @Path("email") String email);

    @POST("subscription/android")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<SubscriptionResponse>> subscribe(@Header("accessToken") String accessToken, @Body SubscriptionRequest subscriptionRequest);

    /**
     * Master data is requested without a token and localized through the languageId query
     * parameter.
     */
    @GET("masterData")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<MasterData>> fetchMasterData(@Query("languageId") int languageId);

    @GET("user/preferences")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<PreferenceResponse>> getPreferenceData(@Header("accessToken") String accessToken);

    /**
     * The GET reads the same PreferenceResponse type that is posted back here, so a fetched object
     * can be edited and resent.
     */
    @POST("user/preferences")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<PreferenceResponse>> savePreferenceData(@Header("accessToken") String accessToken,
                                                                    @Body PreferenceResponse preferenceResponse);

    @Headers("Content-Type: application/json")
    @POST("firebase")
    Observable<BaseResponse<BlankResponse>> updateFirebaseToken(@Header("accessToken") String accessToken, @Body FirebaseRequest firebaseRequest);

    /**
     * Both calendar calls post a CalendarRequest. This one returns a list of CalendarResponse, and
     * fetchWorkoutLogForDate returns a list of WorkoutHistoryList.
     */
    @POST("workout/logs/calendar")
    Observable<BaseResponse<List<CalendarResponse>>> getMonthLog(@Header("accessToken") String accessToken, @Body CalendarRequest calendarRequest);

    @POST("workout/logs/fetch")
    Observable<BaseResponse<List<WorkoutHistoryList>>> fetchWorkoutLogForDate(@Header("accessToken") String accessToken, @Body CalendarRequest calendarRequest);

    @GET("history/{workoutHisId}")
    Observable<BaseResponse<WorkoutLogInfo>> fetchWorkoutLogInfo(@Header("accessToken") String accessToken, @Path("workoutHisId") Long workoutHisId);

    /**
     * Takes two path values in order: the workout history id, then the exercise id within it.
     */
    @GET("history/exercise/{workoutHistoryId}/{exerciseId}")
    Observable<BaseResponse<List<ViewSetModel>>> fetchExerciseSets(@Header("accessToken") String accessToken,
                                                             @Path("workoutHistoryId") Long workoutHistoryId,
                                                             @Path("exerciseId") Long exerciseId);

    @GET("history/exerciselist/{workouthistoryId}")
    Observable<BaseResponse<List<ExerciseList>>> fetchExerciseList(@Header("accessToken") String accessToken,
                                                             @Path("workouthistoryId") Long workouthistoryId);

    /**
     * The profile is read as a LoginResponse but written as a ProfileDetailResponse, so the two
     * shapes are separate types.
     */
    @GET("user/profile")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<LoginResponse>> getProfileData(@Header("accessToken") String accessToken);

    @PUT("user/profile")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<ProfileDetailResponse>> saveProfileData(@Header("accessToken") String accessToken,
                                                                    @Body ProfileDetailResponse profileDetailResponse);


    /**
     * The UpdatePasswordResponse type serves both as the request body and as the response payload.
     */
    @POST("user/changePassword")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<UpdatePasswordResponse>> updatePassword(@Header("accessToken") String accessToken,
                                                                    @Body UpdatePasswordResponse updatePassword);

    /**
     * This call and the three search or analytics calls below each post an ExerciseRequest as
     * their filter body, each to its own path and result type.
     */
    @POST("workout/exerciselist")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<List<ExerciseDetailResponse>>> getExerciseListForWorkout(@Header("accessToken") String accessToken,
                                                              @Body ExerciseRequest exerciseRequest);


    @POST("exercise/search")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<List<ExerciseList>>> getExerciseList(@Header("accessToken") String accessToken,
                                                          @Body ExerciseRequest exerciseRequest);

    @POST("workout/search")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<List<WorkoutList>>> getWorkoutList(@Header("accessToken") String accessToken,
                                                               @Body ExerciseRequest exerciseRequest);

    @POST("analytics/exercises")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<List<ExerciseList>>> getGraphExercise(@Header("accessToken") String accessToken,
                                                                  @Body ExerciseRequest exerciseRequest);

    /**
     * The analytics detail call takes its own AnalyticsRequest and returns a single
     * GraphDetailResponse rather than a list.
     */
    @POST("analytics")
    @Headers("Content-Type: application/json")
    Observable<BaseResponse<GraphDetailResponse>> getGraphList(@Header("accessToken") String accessToken,
                                                               @Body AnalyticsRequest analyticsRequest);

    /**
     * Returns a Muscles object built by the JSON converter; it is an unmanaged Realm object until
     * it is copied into a Realm.
     */
    @GET("masterData/muscle/{id}")
    Observable<BaseResponse<Muscles>> getMuscledata(@Header("accessToken") String accessToken,@Path("id") int id);
}
