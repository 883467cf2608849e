/*
 * Robolectric tests of the feedback section driven through its real views: each test signs a user
 * in, opens feedback from the drawer, fills the message and email fields and presses send, then
 * checks what the test server received and what the screen shows. A valid form is posted with
 * metadata and swaps to the sent views, an invalid one shows a toast and posts nothing, and a
 * failed post offers a retry from a snackbar.
 */
package com.zalterel.android;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.settle;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ui.snackbar.SnackbarLayout;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Set by openFeedback, which each test calls first; the helpers below all read views from it.
     */
    private MainActivity main;

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /** Signs alice in and opens the feedback section from the drawer, as a user would. */
    private void openFeedback() throws Exception {
        signIn("alice");
        main = TestSupport.openMain().get();
        settle();
        // Robolectric draws no frames; computeScroll is the drawer's animation step. The first login opens it.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        TestSupport.awaitDrawer(drawer, () -> drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.feedback_button).performClick();
        // Done once the fragment tagged feedback is resumed, so its input views exist for the
        // helpers.
        TestSupport.awaitDrawer(drawer, () -> {
            Fragment feedback = main.getSupportFragmentManager().findFragmentByTag("feedback");
            return feedback != null && feedback.isResumed();
        });
    }

    private void fill(String message, String email) {
        ((EditText) main.findViewById(R.id.feedback_text_input)).setText(message);
        ((EditText) main.findViewById(R.id.feedback_email_input)).setText(email);
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackIsSentWithItsMetadataAndConfirmed() throws Exception {
        openFeedback();
        View toolbar = main.findViewById(R.id.toolbar);
        // Focus on either input hides the toolbar and focus on the send button shows it again.
        main.findViewById(R.id.feedback_text_input).requestFocus();
        assertEquals(View.GONE, toolbar.getVisibility());
        main.findViewById(R.id.sendFeedbackButton).requestFocus();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        main.findViewById(R.id.feedback_email_input).requestFocus();
        assertEquals(View.GONE, toolbar.getVisibility());
        fill("The news list is great", "alice@north.example");

        // Counting first means the new post is read at index before, whatever earlier tests left
        // on the server.
        int before = server().feedback.size();
        main.findViewById(R.id.sendFeedbackButton).performClick();
        // The post and the switch to the sent views both happen asynchronously, so both are
        // awaited.
        await(() -> server().feedback.size() > before && shown(R.id.feedback_sent_views));
        JsonObject sent = server().feedback.get(before);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // A progress dialog was shown for the send and is already closed when the sent views
        // appear.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The news list is great", sent.get("message").getAsString());
        assertEquals("alice@north.example", sent.get("contactEmail").getAsString());
        // Compared as JSON text, so key order counts; the device value is the HTTP client's user
        // agent run through JsonPrimitive so it is quoted and escaped the same way.
        assertEquals("{\"institution\":\"North Hill School\",\"institutionUUID\":\"inst-north\",\"role\":\"student\",\"device\":"
                + new JsonPrimitive(AppConfig.getInstance().httpClient.getUserAgent()) + "}", sent.get("metadata").toString());
        assertEquals("The news list is great", text(R.id.feedback_text_sent));
        assertEquals("Email: alice@north.example", text(R.id.feedback_email_sent));

        main.findViewById(R.id.sendMoreFeedback).performClick();
        assertTrue(shown(R.id.feedback_input_views));
        assertEquals("", text(R.id.feedback_text_input));
        assertEquals("", text(R.id.feedback_email_input));
    }

    @Test
    public void anInvalidFormShowsItsToastAndSendsNothing() throws Exception {
        openFeedback();
        int before = server().feedback.size();
        // Each row is message, email and expected toast; an empty message is reported even with a
        // valid email, and an empty email alone is not flagged.
        String[][] cases = {
            {"", "not-an-email", "Write a message and enter a valid email address"},
            {"Hello", "not-an-email", "Enter a valid email address"},
            {"", "alice@north.example", "Write a message"},
            {"", "", "Write a message"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1]);
            main.findViewById(R.id.sendFeedbackButton).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // No progress dialog means validation stopped before any send began.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
        settle();
        assertEquals(before, server().feedback.size());
    }

    @Test
    public void aFailedSendOffersRetryAndAnEmptyEmailIsLeftOut() throws Exception {
        openFeedback();
        fill("Please add dark mode", "");
        int before = server().feedback.size();
        // Posts to this path fail until the list is cleared after the error, so the retry below
        // succeeds.
        server().failing.add("/api/feedback");
        main.findViewById(R.id.sendFeedbackButton).performClick();
        await(() -> TestSupport.snackbar(main) != null && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        server().failing.clear();
        assertEquals(before, server().feedback.size());
        SnackbarLayout bar = TestSupport.snackbar(main);
        // Child 1 of the snackbar layout holds the message and child 2 the action.
        assertEquals("Could not send your feedback", ((TextView) bar.getChildAt(1)).getText().toString());
        TextView retry = (TextView) bar.getChildAt(2);
        assertEquals("Retry", retry.getText().toString());

        retry.performClick();
        await(() -> server().feedback.size() > before && shown(R.id.feedback_sent_views));
        JsonObject sent = server().feedback.get(before);
        assertEquals("Please add dark mode", sent.get("message").getAsString());
        // An empty email field leaves the contactEmail key out instead of sending an empty string.
        assertFalse(sent.has("contactEmail"));
    }
}
