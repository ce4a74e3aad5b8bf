/*
 * Runs the workout detail and subscription screens end to end under Robolectric, with store-owned
 * purchases set through BillingStandInState. Each test signs a user in through JobTestBase and
 * starts activities with buildActivity. It then waits with await until a condition holds on
 * dialogs, views, log lines or the LOGINDETAIL preferences. Server state is checked directly
 * through call. The store is emptied around every test.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obvizo.musclematics.JobTestBase;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.ui.subscription.SubscriptionActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutDetailActivity;
import com.obvizo.musclematics.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * H1/H2: the subscription screen with the billing stand-in, which only this package's test code
 * can make paid.
 */
public class SubscriptionJobsTest extends JobTestBase {

    /**
     * The monthly product id, used to own that product and to match the screen's log line.
     */
    private static final String MONTHLY = "com.obvizo.musclematics.monthly";

    /**
     * Runs both before and after each test, so a purchase added in one test never shows in the
     * next.
     */
    @Before
    @After
    public void storeOwnsNothing() {
        BillingStandInState.clear();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void premiumWorkoutLeadsToSubscriptionWhichStaysUnpaidUntilTheStoreIsPaid() throws Exception {
        // The returned token is used at the end to ask the server for the profile directly.
        String token = signedIn("subscribe.h1@example.com");
        // The user has no subscription yet, so opening workout 2 as premium is expected to bring
        // up the subscribe popup.
        WorkoutDetailActivity locked = openWorkout(2);
        await("subscribe popup", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(locked.getString(R.string.subscribe_text), message(popup));
        // Pressing the positive button must both start SubscriptionActivity and finish the locked
        // workout screen.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent opened = awaitStarted(SubscriptionActivity.class);
        assertTrue(locked.isFinishing());

        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, opened).setup().get();
        // The test waits until the six-month price is filled in, then checks all four labels.
        await("prices", () -> !text(screen, R.id.monthly_price2).isEmpty());
        assertEquals("$9.99 per month", text(screen, R.id.monthly_price1));
        assertEquals("$2.5 / week", text(screen, R.id.price_weekly1));
        assertEquals("$39.99 per 6 months", text(screen, R.id.monthly_price2));
        assertEquals("$1.67 / week", text(screen, R.id.price_weekly2));

        // With nothing owned, the purchase flow ends unpaid, the screen logs that, and the
        // subscribed flag stays false.
        screen.findViewById(R.id.subs_btn).performClick();
        await("purchase flow ended", () -> screen.findViewById(R.id.progressBar6).getVisibility() == View.GONE);
        assertTrue(logged("Purchase flow for " + MONTHLY + " ends unpaid."));
        assertFalse(subscribedFlag());

        // Once the store owns the monthly purchase, a second press completes it: the local flag
        // turns true and the server profile reports subscribed.
        own(MONTHLY, "tok-h1-paid", System.currentTimeMillis());
        screen.findViewById(R.id.subs_btn).performClick();
        await("session premium", SubscriptionJobsTest::subscribedFlag);
        assertEquals(true, ((Map<String, Object>) call("GET", "user/profile", token, null).get("data")).get("subscribed"));

        // The same workout now opens without the popup, and without the banner ad.
        ShadowDialog.reset();
        // The dialogs were reset just above, so a null latest dialog means this open showed no
        // popup.
        WorkoutDetailActivity open = openWorkout(2);
        await("workout loaded", () -> !text(open, R.id.workoutName).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, open.findViewById(R.id.adView).getVisibility());
    }

    /**
     * Three server replies are checked in turn. Before each one, the test changes what the store
     * owns and opens a new subscription screen.
     */
    @Test
    public void subscriptionRepliesOtherOwnerAlreadyActiveAndExpired() throws Exception {
        // 3: the store account's purchase already belongs to another user.
        String first = signedIn("owner.h1@example.com");
        // The first user registers the shared token with the server directly, so the second user's
        // purchase carries a token that already has an owner.
        call("POST", "subscription/android", first, "{\"purchaseToken\":\"tok-h1-shared\",\"productId\":\"" + MONTHLY
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}");
        signedIn("second.h1@example.com");
        own(MONTHLY, "tok-h1-shared", System.currentTimeMillis());
        SubscriptionActivity screen = subscribeMonthly();
        AlertDialog popup = awaitPopup();
        assertEquals("This store account's subscription already belongs to another user.", message(popup));
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(subscribedFlag());

        // 4: a purchase of this user sent again.
        BillingStandInState.clear();
        own(MONTHLY, "tok-h1-again", System.currentTimeMillis());
        screen = subscribeMonthly();
        // The first press with an owned purchase makes the user premium; the second press then
        // gets the already-active reply, whose popup shows no negative button.
        await("premium", SubscriptionJobsTest::subscribedFlag);
        ShadowDialog.reset();
        screen.findViewById(R.id.subs_btn).performClick();
        popup = awaitPopup();
        assertEquals("Your subscription is already active.", message(popup));
        assertFalse(popup.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        // 7: an expired purchase of another product starts the six-month purchase instead.
        BillingStandInState.clear();
        // This purchase is of another product and is 200 days old (200 × 24 × 3600 × 1000 ms). The
        // screen is expected to start the six-month flow, which shows only in its log line, with
        // no popup.
        own("com.musclematics.product1", "tok-h1-old", System.currentTimeMillis() - 200L * 24 * 3600 * 1000);
        ShadowDialog.reset();
        // The log is cleared so that logged matches only lines from this step.
        ShadowLog.clear();
        subscribeMonthly();
        await("six-month purchase", () -> logged("Purchase flow for com.obvizo.musclematics.sixmonth ends unpaid."));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Puts the workout id on the intent with PREMIUM true and OPEN_TYPE false, then runs the
     * activity through setup to the resumed state.
     */
    private static WorkoutDetailActivity openWorkout(long id) {
        Intent intent = new Intent(app(), WorkoutDetailActivity.class);
        intent.putExtra(Constants.WORKOUTID, id);
        intent.putExtra(Constants.PREMIUM, true);
        intent.putExtra(Constants.OPEN_TYPE, false);
        return Robolectric.buildActivity(WorkoutDetailActivity.class, intent).setup().get();
    }

    /** Opens the subscription screen once the store has answered and presses the monthly button. */
    private static SubscriptionActivity subscribeMonthly() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(app(), SubscriptionActivity.class)).setup().get();
        // The hidden progress bar is taken as the sign that the store query has finished, before
        // the monthly button is pressed.
        await("store answered", () -> screen.findViewById(R.id.progressBar6).getVisibility() == View.GONE);
        screen.findViewById(R.id.subs_btn).performClick();
        return screen;
    }

    /** The store owns this subscription from now on. */
    private static void own(String sku, String purchaseToken, long time) throws Exception {
        // Builds the purchase from its JSON form. The orderId is the token prefixed with "GPA.",
        // so each token gives a distinct order.
        BillingStandInState.addPurchase(BillingClient.SkuType.SUBS, new Purchase("{\"orderId\":\"GPA." + purchaseToken
                + "\",\"packageName\":\"com.obvizo.musclematics\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + time
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken + "\",\"autoRenewing\":true}", ""));
    }

    private static AlertDialog awaitPopup() {
        // The dialog must be showing, not just created, so one already dismissed in an earlier
        // step is not picked up.
        await("popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean subscribedFlag() {
        // Reads the same preference the app writes; it is false when unset.
        return app().getSharedPreferences("LOGINDETAIL", 0).getBoolean(app().getString(R.string.shared_subscribed), false);
    }

    /**
     * Matches whole messages exactly and ignores tags.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
