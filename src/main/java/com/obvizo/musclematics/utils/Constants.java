/*
 * Shared keys and codes for the app: extra and preference keys, sign-in and measurement flags,
 * value ranges for the rep, weight and time pickers, subscription and server codes, exercise
 * category and subcategory numbers, push message types, share path parts and social profile links.
 * Groups of int codes are tied together by the annotation types near the end, so lint can check
 * that an annotated int only takes one of the listed values. The enums pair each login type or
 * subcategory with its own numeric id and a display label.
 */
package com.obvizo.musclematics.utils;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fields of an interface are implicitly public static final. The primitive and String ones are
 * compile-time constants, which are inlined into the classes that read them, so a changed value
 * only reaches classes that are recompiled.
 */
public interface Constants {

    String ADMOB_ID = "YOUR_ADMOB_APP_ID";
    String BASE_URL = "https://api.fitcoach.example/v1/";
    String LOGIN_TYPE = "LOGIN_TYPE";
    String CONFIG_TYPE = "CONFIG_TYPE";
    /**
     * Values 0 and 1 are the two allowed by SignUpType below.
     */
    int SIGN_IN = 1;
    int SIGN_UP = 0;
    String EXERCISE_NAME = "EXERCISE_NAME";
    String PRIMARY_STRING = "Primary";
    String SECONDARY_STRING = "Secondary";
    String POSITION = "POSITION";
    String screenDirectionSignupOrSignIn = "screenDirectionSignupOrSignIn";
    String ADDBYME = "ADD_BY_ME";
    String EDIT_EXERCISE = "EDIT_EXERCISE";
    String USER_ID = "USER_ID";
    String EXERCISE_ID = "EXERCISE_ID";
    String DATACHANGED = "DATACHANGED";
    String EDIT_WORKOUT = "EDIT_WORKOUT";
    String WORKOUT_EXERCISE_ID = "WorkoutId";

    /**
     * Picker limits: weight starts at 0 and goes up to 10000, reps start at 1 within 1 to 1000,
     * and time starts at 20 within 1 to 3600.
     */
    int INITIAL_VALUE_FOR_WEIGHT = 0;
    int INITIAL_VALUE_FOR_REPS = 1;
    int INITIAL_VALUE_FOR_TIME = 20;

    int MEASUREMENT_METRIC = 1;
    int MEASUREMENT_IMPERIAL = 2;

    int MAXIMUM_VALUE_FOR_WEIGHT = 10000;
    int MINIMUM_VALUE_FOR_REPS = 1;
    int MAXIMUM_VALUE_FOR_REPS = 1000;
    int MINIMUM_VALUE_FOR_TIME = 1;
    int MAXIMUM_VALUE_FOR_TIME = 3600;

    /**
     * Subscription status codes run from 1 to 9, and all nine are listed in SubscriptionCode.
     */
    int NEW_SUBSCRIPTION = 1;
    int ACTIVE_SUBSCRIPTION = 2;
    int OTHER_USER_SUBSCRIPTION = 3;
    int OLD_SUBSCRIPTION_RENEWED = 4;
    int CANCEL_SUBSCRIPTION = 5;
    int OLD_SUBSCRIPTION = 6;
    int EXPIRED_SUBSCRIPTION = 7;
    int NO_SUBSCRIPTION_ASSOCIATED = 8;
    int OLD_SUBSCRIPTION_ASSOCIATED = 9;
    /**
     * A_TO_Z and Z_TO_A reuse 8 and 9, the numbers of the last two subscription codes, and RECENT
     * shares 10 with INVALID_REQUEST. A bare int therefore only has meaning together with the
     * annotation or call site it belongs to.
     */
    int RECENT = 10;
    int A_TO_Z = 8;
    int Z_TO_A = 9;

    int INVALID_REQUEST = 10;
    int NOT_FOUND = 11;
    int SERVER_ERROR = 12;

    int  REQUEST_TYPE_ANDROID = 13;

    String VISIBLE_FRAGMENT = "VISIBLE_FRAGMENT";

    String LOGINDETAIL = "LOGINDETAIL";
    String EXTRA_IS_EXERCISE_SAVED = "com.obvizo.musclematics.EXTRA_IS_EXERCISE_SAVED";
    String EXTRA_IS_EXERCISE_DELETE = "com.obvizo.musclematics.EXTRA_IS_EXERCISE_DELETE";
    String EXTRA_WORKOUT_POSITION = "com.obvizo.musclematics.EXTRA_WORKOUT_POSITION";
    String EXTRA_IS_WORKOUT_DELETE = "com.obvizo.musclematics.EXTRA_IS_WORKOUT_DELETE";
    String EXTRA_IS_EXERCISE_POSITION = "com.obvizo.musclematics.EXTRA_IS_EXERCISE_POSITION";
    String EXTRA_IS_WORKOUT_SAVED = "com.obvizo.musclematics.EXTRA_IS_WORKOUT_SAVED";
    String FIREBASE_TOKEN = "firebase_token";
    String FIREBASE_TOPIC = "musclematics_engage";
    /**
     * Selects which bottom sheet is shown: 0 for reps, 1 for weight, 2 for time.
     */
    int REP_BOTTOMSHEET = 0;
    int WEIGHT_BOTTOMSHEET = 1;
    int TIME_BOTTOMSHEET = 2;

    String MESSAGE = "body";
    String TITLE = "title";
    /**
     * WORKOUTID holds the same text as WORKOUT_EXERCISE_ID, so both names read and write the same
     * key.
     */
    String WORKOUTID = "WorkoutId";
    String EXERCISEID = "ExerciseId";
    int REP_BASED = 12;
    int TIME_BASED = 11;

    int PLAY_STORE = 41;
    int APP_STORE = 40;
    int GUEST_USER = 3;

    //share
    String shareTypeExercise = "exercise";
    String shareTypeWorkout = "workout";
    String shareHistory = "history";
    String ID = "id";
    String HISTORY_DATE = "date";
    String TYPE_ID = "typeId";
    /**
     * Path segments end in a slash so a path is built by plain concatenation. For example,
     * FIREBASE_EXERCISE_URL followed by an id of 42 gives "exercise/42".
     */
    String FIREBASE_EXERCISE_URL = "exercise/";
    String FIREBASE_WORKOUT_URL = "workout/";
    String FIREBASE_HISTORY_URL = "history/";
    String FIREBASE_HISTORY_DATE_KEY = "/date/";
    String FROM_DATE = "FROM_DATE";
    String TO_DATE = "TO_DATE";
    String IS_COMING_FROM_DETAIL = "is_coming_from_detail";

    int  DEFAULT_WORKOUT_REST_TIME = 20; //in seconds
    int  DEFAULT_EXERCISE_TIME = 20; // in seconds
    String IS_COMING_FIRST_TIME = "is_coming_first_time";
    String SELECTED_EXERCISE_LIST = "selected_exercise_list";

    /**
     * Save progress states, in the order 0 saved, 1 saving, 2 not saved, as listed in SaveType.
     */
    int IS_NOT_SAVED = 2;
    int IS_SAVING = 1;
    int IS_SAVED = 0;

    //Configuration
    String MEASUREMENT_TYPE = "measurement_type";

    String FIREBASE_SHARE_WORKOUT_MESSAGE = "";
    // Connection info
    //Twitter
    String MUSCLEMATIC_TWITTER_USER_ID = "twitter://user?user_id=YOUR_TWITTER_USER_ID";
    String MUSCLEMATIC_TWITTER_URL = "https://twitter.com/fitcoach";
    String MUSCLEMATIC_TWITTER_PACKAGE_NAME = "com.twitter.android";

    //Youtube
    String MUSCLEMATIC_YOUTUBE_URL = "https://www.youtube.com/user/FitCoach";
    String MUSCLEMATIC_YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";

    // Email
    String MUSCLEMATIC_MAIL_TO = "mailto";
    String MUSCLEMATIC_CONTACT_US_EMAIL = "contact@fitcoach.example";

    // Facebook
    String MUSCLEMATIC_FACEBOOK_URL = "https://www.facebook.com/fitcoach/";
    String MUSCLEMATIC_FACEBOOK_USER_ID = "fb://page/YOUR_FACEBOOK_PAGE_ID";
    String MUSCLEMATIC_FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    /**
     * Movement codes 3 to 5 overlap the category codes 1 to 4: CONCENTRIC equals STRETCH and
     * ECCENTRIC equals YOGA. PRIMARY and SECONDARY are 1 and 2.
     */
    int CONCENTRIC = 3;
    int ECCENTRIC = 4;
    int PASSIVELY_LENGTHENING = 5;
    int STRENGTH = 1;
    int PILATES = 2;
    int STRETCH = 3;
    int YOGA = 4;
    int PRIMARY = 1;
    int SECONDARY = 2;
    String FIREBASE_DATA = "firebase";
    String PREMIUM = "premium";
    /**
     * Push message type codes are not contiguous: 22 to 29, 32 to 34, and 46.
     */
    int FIREBASE_TYPE_MUSCLE_UPDATE = 23;
    int FIREBASE_TYPE_PASSWORD_CHANGE = 22;
    int FIREBASE_TYPE_EXERCISE_DELETION = 24;
    int FIREBASE_TYPE_EXERCISE_UPDATE = 25;
    int FIREBASE_TYPE_WORKOUT_DELETION = 26;
    int FIREBASE_TYPE_WORKOUT_UPDATE = 27;
    int FIREBASE_TYPE_EXERCISE_LISTING = 33;
    int FIREBASE_TYPE_WORKOUT_LISTING = 34;
    String OFFLINE_EXERCISE="offline_exercise";
    int FIREBASE_TYPE_NOTIFY_EXERCISE = 28;
    int FIREBASE_TYPE_NOTIFY_WORKOUT = 29;
    int FIREBASE_TYPE_SUBSCRIPTION_CHANGED = 46;
    int FIREBASE_TYPE_MUSCLE_DELETE = 32;

    String MUSCLEMATIC_URL = "https://www.fitcoach.example/";
    String MUSCLEMATIC_INSTAGRAM_URL = "https://www.instagram.com/fitcoach/";
    String MUSCLEMATIC_FIREBASE_PARAMETERS_URL = "com.obvizo.musclematics";
    String PRIMARY_KEY_VALUE="primary_key_value";
    String OPEN_TYPE="OPEN_TYPE";
    String SORTING_TYPE="SORTING_TYPE";
    String FIREBASE_BASE_URL="YOUR_DYNAMIC_LINK_DOMAIN.app.goo.gl";
    String MUSCLEMATIC_INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    String FIREBASE_APPLE_STORE_ID = "YOUR_APP_STORE_ID";
    String TAG_SELECTED_DATE_WORKOUT_LIST = "selected_date_workout_list_fragment";
    /**
     * getId gives the numeric code and toString gives the spaced label. name() and valueOf still
     * use the constant names, so valueOf("GUEST USER") would throw. The guest id 3 equals the int
     * GUEST_USER.
     */
    enum LoginType{

        GUEST_USER(3,"GUEST USER"),
        LOGIN_USER(2,"LOGIN USER");
        private final String name;
        private final int id;

        LoginType(int id,String name) {
            this.name = name;
            this.id=id;
        }

        public int getId() {
            return id;
        }

        @Override public String toString() {
            return name;
        }
    }
    /**
     * Subcategory ids across the four enums are distinct: strength 1 and 2, pilates 3 and 4, yoga
     * 5 to 7, stretch 8 and 9. The PRIMARY and SECONDARY int constants, in contrast, are 1 and 2.
     */
    enum PilatesSubCategory{
        PRIMARY(3,"PRIMARY"),
        SECONDARY(4,"SECONDARY");
        private final String name;
        private final int id;

        PilatesSubCategory(int id,String name) {
            this.name = name;
            this.id=id;
        }
        public int getId() {
            return id;
        }

        @Override public String toString() {
            return name;
        }
    }
    enum StrengthSubCategory{
        PRIMARY(1,"PRIMARY"),
        SECONDARY(2,"SECONDARY");
        private final String name;
        private final int id;

        StrengthSubCategory(int id,String name) {
            this.name = name;
            this.id=id;
        }
        public int getId() {
            return id;
        }

        @Override public String toString() {
            return name;
        }
    }
    enum StretchSubCategory{
        PRIMARY(8,"PRIMARY"),
        SECONDARY(9,"SECONDARY");
        private final String name;
        private final int id;

        StretchSubCategory(int id,String name) {
            this.name = name;
            this.id=id;
        }
        public int getId() {
            return id;
        }

        @Override public String toString() {
            return name;
        }
    }
    enum YogaSubCategory{
        CONCENTRIC(5,"Concentric"),
        ECCENTRIC(6,"Eccentric"),
        PASSIVELY_LENGTHENING(7,"Passively");
        private final String name;
        private final int id;

        YogaSubCategory(int id,String name) {
            this.name = name;
            this.id=id;
        }
        public int getId() {
            return id;
        }

        @Override public String toString() {
            return name;
        }
    }
    /**
     * With SOURCE retention these annotations exist only for lint at build time and are dropped
     * from the class files. They reject no value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {MUSCLE_GROUP,EQUIPMENT,DIFFICULTY,MUSCLES})
    public @interface FilterType {}
    public static final int MUSCLE_GROUP = 101;
    public static final int EQUIPMENT = 102;
    public static final int CATEGORY = 103;
    public static final int DIFFICULTY = 104;
    public static final int MUSCLES = 105;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {RECENT,A_TO_Z,Z_TO_A})
    public @interface SortBy {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ACTIVE_SUBSCRIPTION,NEW_SUBSCRIPTION,OTHER_USER_SUBSCRIPTION,OLD_SUBSCRIPTION_RENEWED,CANCEL_SUBSCRIPTION,OLD_SUBSCRIPTION,EXPIRED_SUBSCRIPTION,NO_SUBSCRIPTION_ASSOCIATED,OLD_SUBSCRIPTION_ASSOCIATED})
    public @interface SubscriptionCode {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {CONCENTRIC,YOGA,PILATES,STRETCH,STRENGTH,ECCENTRIC,NEW_SUBSCRIPTION,ACTIVE_SUBSCRIPTION,OTHER_USER_SUBSCRIPTION,OLD_SUBSCRIPTION_RENEWED,PRIMARY,SECONDARY,PASSIVELY_LENGTHENING})
    public @interface ExerciseConfigType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {PRIMARY,SECONDARY})
    public @interface SubCategoryType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {PLAY_STORE,APP_STORE})
    public @interface StoreCode {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {SIGN_UP,SIGN_IN,})
    public @interface SignUpType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {IS_SAVED, IS_SAVING,IS_NOT_SAVED})
    public @interface SaveType {}
    /**
     * 200 is the standard HTTP success status.
     */
    int STATUS_CODE_OK = 200;
    int STATUS_CODE_AUTHENTICATION_FAILED = 4000;
    String SYNC_JOB_SERVICE_TAG = "sync_job_service";
}
