/*
 * Drives SignUpActivity through a sign-up, the mailed link, one refused sign-in and one accepted
 * sign-in. It then reads the analytics events logged for that address. events keeps only events
 * whose ITEM_ID parameter equals the test's e-mail, so events logged for other addresses don't
 * count. The final list must be exactly SIGN_UP then LOGIN, so the refused attempt must log
 * nothing.
 */
package com.google.firebase.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.obvizo.musclematics.JobTestBase;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** I4: sign-up and sign-in reach the analytics stand-in, which keeps its events in this package. */
public class AnalyticsJobsTest extends JobTestBase {

    @Test
    public void signUpAndSignInAreLogged() throws Exception {
        String email = "analytics.i4@example.com";
        Intent intent = new Intent(app(), SignUpActivity.class).putExtra("screenDirectionSignupOrSignIn", 1);
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        type(screen, R.id.firstNameEt, "Ida");
        type(screen, R.id.lastNameEt, "Lind");
        type(screen, R.id.emailEt, email);
        type(screen, R.id.passwordEt, "secret1");
        screen.findViewById(R.id.sign_up_btn).performClick();
        await("sign-up logged", () -> events(email).contains(FirebaseAnalytics.Event.SIGN_UP));

        // The newest sent mail is taken as this sign-up's mail. Its link runs from the first
        // "http" to the next whitespace, and it is requested with a GET as if the user had
        // followed it.
        String mail = backend.sentMail().get(backend.sentMail().size() - 1);
        http("GET", mail.substring(mail.indexOf("http")).split("\\s")[0], null, null);
        advance(2000);
        await("sign-in form", () -> screen.findViewById(R.id.sign_in_btn) != null);
        type(screen, R.id.emailEt, email);
        type(screen, R.id.passwordEt, "wrong11");
        screen.findViewById(R.id.sign_in_btn).performClick();
        // The button is enabled again only once the refused attempt is over, so the right password
        // is not sent while the wrong one is still pending.
        await("refused", () -> screen.findViewById(R.id.sign_in_btn).isEnabled());
        type(screen, R.id.passwordEt, "secret1");
        screen.findViewById(R.id.sign_in_btn).performClick();
        awaitStarted(MainActivity.class);
        List<String> expected = new ArrayList<>();
        expected.add(FirebaseAnalytics.Event.SIGN_UP);
        expected.add(FirebaseAnalytics.Event.LOGIN);
        // A list comparison checks both order and count, so a LOGIN for the wrong password or a
        // second SIGN_UP fails here.
        assertEquals(expected, events(email));
    }

    private static void type(SignUpActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The names of the events logged for this e-mail, oldest first. */
    private static List<String> events(String email) {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getInstance(app()).loggedEvents()) {
            // Events without params are skipped. Calling equals on the e-mail side makes a missing
            // ITEM_ID (null) simply not match.
            if (event.params != null && email.equals(event.params.getString(FirebaseAnalytics.Param.ITEM_ID))) {
                names.add(event.name);
            }
        }
        return names;
    }
}
