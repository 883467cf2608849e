package com.zalterel.android;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.settle;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ui.snackbar.SnackbarLayout;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private MainActivity main;

    /** Signs alice in and opens the feedback section from the drawer, as a user would. */
    private void openFeedback() throws Exception {
        signIn("alice");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.feedback_button).performClick();
        // Robolectric draws no frames; computeScroll is the drawer's step of its close animation.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        await(() -> {
            drawer.computeScroll();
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

    private JsonObject sendAndAwaitStored() {
        int before = server().feedback.size();
        main.findViewById(R.id.sendFeedbackButton).performClick();
        await(() -> server().feedback.size() > before && shown(R.id.feedback_sent_views));
        return server().feedback.get(server().feedback.size() - 1);
    }

    private SnackbarLayout snackbar() {
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SnackbarLayout) return (SnackbarLayout) content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void feedbackIsSentWithItsMetadataAndConfirmed() throws Exception {
        openFeedback();
        assertEquals("Give feedback", main.getSupportActionBar().getTitle().toString());
        View toolbar = main.findViewById(R.id.toolbar);
        main.findViewById(R.id.feedback_text_input).requestFocus();
        assertEquals(View.GONE, toolbar.getVisibility());
        fill("The news list is great", "alice@north.example");

        int before = server().feedback.size();
        main.findViewById(R.id.sendFeedbackButton).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        await(() -> server().feedback.size() > before && shown(R.id.feedback_sent_views));
        assertFalse(progress.isShowing());

        JsonObject sent = server().feedback.get(server().feedback.size() - 1);
        assertEquals("The news list is great", sent.get("message").getAsString());
        assertEquals("alice@north.example", sent.get("contactEmail").getAsString());
        JsonObject metadata = sent.getAsJsonObject("metadata");
        assertEquals("North Hill School", metadata.get("institution").getAsString());
        assertEquals("inst-north", metadata.get("institutionUUID").getAsString());
        assertEquals("student", metadata.get("role").getAsString());
        assertEquals(AppConfig.getInstance().httpClient.getUserAgent(), metadata.get("device").getAsString());

        assertFalse(shown(R.id.feedback_input_views));
        assertEquals("The news list is great", text(R.id.feedback_text_sent));
        assertEquals("Email: alice@north.example", text(R.id.feedback_email_sent));

        main.findViewById(R.id.sendMoreFeedback).performClick();
        assertTrue(shown(R.id.feedback_input_views));
        assertFalse(shown(R.id.feedback_sent_views));
        assertEquals("", text(R.id.feedback_text_input));
        assertEquals("", text(R.id.feedback_email_input));
    }

    @Test
    public void anInvalidFormShowsItsToastAndSendsNothing() throws Exception {
        openFeedback();
        int before = server().feedback.size();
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
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
        settle();
        assertEquals(before, server().feedback.size());
        assertTrue(shown(R.id.feedback_input_views));
    }

    @Test
    public void anEmptyEmailIsLeftOut() throws Exception {
        openFeedback();
        fill("No reply needed", "");
        JsonObject sent = sendAndAwaitStored();
        assertEquals("No reply needed", sent.get("message").getAsString());
        assertFalse(sent.has("contactEmail"));
    }

    @Test
    public void aFailedSendOffersRetryWhichSendsAgain() throws Exception {
        openFeedback();
        fill("Please add dark mode", "");
        int before = server().feedback.size();
        server().feedbackFailures = 1;
        main.findViewById(R.id.sendFeedbackButton).performClick();
        await(() -> snackbar() != null && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, server().feedback.size());
        assertTrue(shown(R.id.feedback_input_views));
        SnackbarLayout bar = snackbar();
        assertEquals("Could not send your feedback", ((TextView) bar.getChildAt(1)).getText().toString());
        TextView retry = (TextView) bar.getChildAt(2);
        assertEquals("Retry", retry.getText().toString());

        retry.performClick();
        await(() -> server().feedback.size() > before && shown(R.id.feedback_sent_views));
        assertEquals("Please add dark mode", server().feedback.get(server().feedback.size() - 1).get("message").getAsString());
    }
}
