/*
 * Robolectric tests of the screen that accepts shared files. Each test opens
 * ReceiveShareAndUploadActivity with a send intent built from temporary files or fake
 * content-provider rows and uses its views. It then runs the upload service the screen started and
 * checks the test server and the posted notifications. blockingFile and the shared release
 * semaphore hold an upload partway through a read, so a test can send the notification's cancel
 * action while the upload runs. Helpers find notifications by their text and pick assignments in
 * the spinner by title.
 */
package com.zalterel.android;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalterel.android.activity.LoginActivity;
import com.zalterel.android.activity.ReceiveShareAndUploadActivity;
import com.zalterel.android.adapter.AssignmentPlaceholder;
import com.zalterel.android.cloud.UploadAssignmentIntentService;
import com.zalterel.android.cloud.UploadMyDocumentsIntentService;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.user.Institution;
import com.zalterel.android.util.UriMetadataReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class ShareUploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Semaphore release = new Semaphore(0);

    @Before
    public void grantStorage() {
        // Storage permission is granted before each test. The permission test denies it again to
        // check that the screen closes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A blocked upload left by a failed check would hold the next test's reset for good. */
    @After
    public void releaseBlockedFilesAndFinishRequests() {
        // The release comes before finishRequests so that a read still waiting can finish and its
        // request can end.
        release.release();
        TestSupport.finishRequests();
    }

    @Test
    public void sharedFileIsSubmittedToAnAssignmentAfterSignIn() throws Exception {
        server();
        ZalterelApplication.logout();
        ReceiveShareAndUploadActivity share = open(file("river-essay.txt", "Rivers run to the sea."));
        // A signed-out share first starts login for a result with request code 1336. Returning
        // RESULT_OK later makes the screen continue.
        ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1336, login.requestCode);
        assertEquals("river-essay.txt", text(share, R.id.file_name));

        signIn("alice");
        shadowOf(share).receiveResult(login.intent, Activity.RESULT_OK, null);
        View target = share.findViewById(R.id.upload_target_assignment);
        boolean[] disabledWhileLoading = {false};
        // The condition is polled repeatedly, and the one-element array lets the lambda record
        // whether any poll saw the target disabled with the loading message. A single check could
        // miss that short state.
        await(() -> {
            disabledWhileLoading[0] |= !target.isEnabled() && text(share, R.id.upload_target_assignment_status)
                    .equals(str(R.string.loading_assignments_message));
            return assignmentsLoaded(share);
        });
        assertTrue(disabledWhileLoading[0]);
        Spinner institutions = share.findViewById(R.id.upload_institution_selector);
        assertEquals("North Hill School", ((Institution) institutions.getSelectedItem()).getName());
        // A placeholder fills the first slot, so no assignment is chosen until the user picks one.
        assertTrue(assignments(share).getItemAtPosition(0) instanceof AssignmentPlaceholder);

        choose(share, "Essay on rivers");
        // Clicking upload closes the screen and only starts the service. run then executes the
        // service here.
        click(share, R.id.upload);
        assertTrue(share.isFinishing());
        // The count is taken before the service runs, so the new reply lands at index before.
        int before = server().assignment(101).getAsJsonArray("replies").size();
        run(share, UploadAssignmentIntentService.class);
        await(() -> notification(str(R.string.reply_successfully_submitted)) != null);
        JsonArray replies = server().assignment(101).getAsJsonArray("replies");
        assertEquals(before + 1, replies.size());
        assertEquals(1, replies.get(before).getAsJsonObject().getAsJsonArray("files").size());
        assertArrayEquals(bytes("Rivers run to the sea."), server().file("river-essay.txt"));
    }

    @Test
    public void myDocumentsUploadsEachFileWithItsOwnCancel() throws Exception {
        signIn("alice");
        ReceiveShareAndUploadActivity share = open(file("notes-one.txt", "first notes"), blockingFile("notes-two.txt", "second notes"));
        // The name field shows the formatted count of selected files, here two.
        assertEquals(str(R.string.n_files_selected, 2), text(share, R.id.file_name));
        await(() -> assignmentsLoaded(share));
        click(share, R.id.upload);
        assertTrue(share.isFinishing());
        ServiceController<UploadMyDocumentsIntentService> service = run(share, UploadMyDocumentsIntentService.class);

        // A non-empty title for the second file means its progress notification exists, while its
        // read is still held by the semaphore.
        await(() -> title("notes-one.txt").equals(str(R.string.upload_success)) && !title("notes-two.txt").isEmpty());
        // Only the first file has reached the server, because the second is blocked mid-read.
        assertEquals(Arrays.asList("notes-one.txt"), server().documents.get("person-alice"));
        Notification second = notification("notes-two.txt");
        assertEquals(str(R.string.cancel), second.actions[0].title.toString());
        // The cancel action's intent goes to the same running service as a second start command
        // with startId 2. The release afterwards lets the blocked read return, so the service can
        // notice the cancel.
        service.withIntent(shadowOf(second.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        release.release();
        await(() -> title("notes-two.txt").equals(str(R.string.upload_cancelled)));
        TestSupport.settle();
        // After settling, the cancelled file has still not been stored.
        assertEquals(Arrays.asList("notes-one.txt"), server().documents.get("person-alice"));
    }

    @Test
    public void otherInstitutionReloadsAssignmentsAndRefusesDocuments() throws Exception {
        signIn("alice");
        ReceiveShareAndUploadActivity share = open(file("west-notes.txt", "west"));
        // Selection index 1 is the second institution, and choosing it must fetch that
        // institution's assignments.
        await(() -> assignmentsLoaded(share));
        ((Spinner) share.findViewById(R.id.upload_institution_selector)).setSelection(1);
        await(() -> server().requests.toString().contains("inst-west/persons/person-alice/assignments")
                && assignmentsLoaded(share));
        // The reloaded list has a single entry, and the assignment target stays disabled, so the
        // upload goes to My Documents.
        assertEquals(1, assignments(share).getCount());
        assertFalse(share.findViewById(R.id.upload_target_assignment).isEnabled());

        click(share, R.id.upload);
        run(share, UploadMyDocumentsIntentService.class);
        await(() -> title("west-notes.txt").equals(str(R.string.upload_failed_my_documents_disabled)));
        // String.valueOf also covers a person who has no documents list at all.
        assertFalse(String.valueOf(server().documents.get("person-alice")).contains("west-notes.txt"));
    }

    @Test
    public void fileOver70MbDisablesUploadAndCancelCloses() throws Exception {
        signIn("alice");
        Uri video = Uri.parse("content://com.example.videos/lecture");
        // The fake cursor returns -1 for columns it does not list. Its size, 70000001 bytes, is
        // just over 70 000 000.
        shadowOf(app.getContentResolver()).setCursor(video, new BaseCursor() { // a provider's row: name, size
            @Override public int getColumnIndex(String column) { return Arrays.asList("_display_name", "_size").indexOf(column); }
            @Override public String getString(int column) { return column == 0 ? "lecture.mp4" : "70000001"; }
            @Override public boolean moveToFirst() { return true; }
            @Override public void close() {}
        });
        // One byte is enough for the stream to open, because the size shown comes from the cursor
        // row, not from the stream length.
        shadowOf(app.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[1]));
        ReceiveShareAndUploadActivity share = open(video);
        assertEquals("lecture.mp4", text(share, R.id.file_name));
        assertEquals(str(R.string.error_file_too_large, "70 MB"), text(share, R.id.file_size_error));
        assertFalse(share.findViewById(R.id.upload).isEnabled());
        click(share, R.id.cancel);
        assertTrue(share.isFinishing());
    }

    @Test
    public void aSharedRowWithoutSizeOrWithNoRowIsStillShown() throws Exception {
        signIn("alice");
        Uri photo = Uri.parse("content://com.example.photos/beach");
        // The size column returns null. date_modified is in seconds, and the reader is expected to
        // turn 1700000000 into 1700000000000 milliseconds.
        shadowOf(app.getContentResolver()).setCursor(photo, new BaseCursor() { // a provider's row: name, no size, date in seconds
            @Override public int getColumnIndex(String column) { return Arrays.asList("_display_name", "_size", "date_modified").indexOf(column); }
            @Override public String getString(int column) { return column == 0 ? "beach.jpg" : column == 2 ? "1700000000" : null; }
            @Override public boolean moveToFirst() { return true; }
            @Override public void close() {}
        });
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[1]));
        assertEquals("beach.jpg", text(open(photo), R.id.file_name));
        assertEquals(1700000000000L, UriMetadataReader.fromUri(photo, app.getContentResolver()).getLastModified());

        Uri gone = Uri.parse("content://com.example.photos/gone");
        // moveToFirst reports no row, and getString throws as a real cursor does there. The name
        // must fall back to UNKNOWN instead of failing.
        shadowOf(app.getContentResolver()).setCursor(gone, new BaseCursor() { // no row, as a real cursor reads it
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { throw new CursorIndexOutOfBoundsException(-1, 0); }
            @Override public boolean moveToFirst() { return false; }
            @Override public void close() {}
        });
        shadowOf(app.getContentResolver()).registerInputStream(gone, new ByteArrayInputStream(new byte[1]));
        assertEquals("UNKNOWN", text(open(gone), R.id.file_name));
    }

    @Test
    public void unreadableFileShowsUnknownViewAndRefusedStorageCloses() throws Exception {
        signIn("alice");
        // The file was never created, so loading fails. A toast names the file, and the
        // unknown-type view is shown with a close button.
        ReceiveShareAndUploadActivity share = open(Uri.fromFile(new File(folder.getRoot(), "gone.txt")));
        assertEquals(str(R.string.error_cannot_load_file, "gone.txt"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, share.findViewById(R.id.UnknownFileType).getVisibility());
        click(share, R.id.close);
        assertTrue(share.isFinishing());

        // With storage denied, the screen asks for the permission. Answering DENIED must close it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReceiveShareAndUploadActivity refused = open(file("kept.txt", "kept"));
        await(() -> shadowOf(refused).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }

    @Test
    public void groupAssignmentAsksFirstAndFilesJoinTheExistingReply() throws Exception {
        signIn("alice");
        ReceiveShareAndUploadActivity share = open(file("poster.txt", "poster sketch"));
        await(() -> assignmentsLoaded(share));
        // Clicking the target switches to assignment mode while the placeholder is still selected,
        // so upload is refused with a toast and starts no service.
        click(share, R.id.upload_target_assignment);
        click(share, R.id.upload);
        assertEquals(str(R.string.error_select_an_item), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedService());

        choose(share, "Group poster");
        click(share, R.id.upload);
        // Declining the group dialog keeps the screen open and starts nothing. Confirming on the
        // second try finishes the screen.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedService());
        click(share, R.id.upload);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(share.isFinishing());
        // A group upload adds to the first existing reply of assignment 102 instead of creating a
        // new reply, so its file count grows by one.
        int before = reply102Files();
        run(share, UploadAssignmentIntentService.class);
        await(() -> notification(str(R.string.reply_successfully_updated)) != null);
        assertEquals(before + 1, reply102Files());
        assertArrayEquals(bytes("poster sketch"), server().file("poster.txt"));
    }

    @Test
    public void oneTryAssignmentAsksFirstAndUnreadableFileOrCancelStopsBeforeReply() throws Exception {
        signIn("alice");
        Uri lost = file("lost-answer.txt", "lost");
        ReceiveShareAndUploadActivity share = open(lost);
        await(() -> assignmentsLoaded(share));
        choose(share, "Final test upload");
        click(share, R.id.upload);
        assertFalse(share.isFinishing());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(share.isFinishing());
        // The file is deleted after confirming but before the service runs. The read fails, the
        // not-submitted notification is posted, and no reply is created.
        assertTrue(new File(lost.getPath()).delete());
        run(share, UploadAssignmentIntentService.class);
        await(() -> notification(str(R.string.reply_not_submitted)) != null);
        assertEquals(0, server().assignment(103).getAsJsonArray("replies").size());

        // Clears the earlier not-submitted notification so that the lookup below finds only the
        // one from this second upload.
        notifications().cancelAll();
        ReceiveShareAndUploadActivity again = open(blockingFile("final-answer.txt", "final"));
        await(() -> assignmentsLoaded(again));
        choose(again, "Final test upload");
        click(again, R.id.upload);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        ServiceController<UploadAssignmentIntentService> service = run(again, UploadAssignmentIntentService.class);
        String uploading = str(R.string.uploading_file_name, "final-answer.txt");
        await(() -> notification(uploading) != null);
        Notification progress = notification(uploading);
        // The first action on the progress notification is cancel. It reaches the running service
        // as a second command before the blocked read is released.
        service.withIntent(shadowOf(progress.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        release.release();
        // title looks up the notification by its text, so this waits until the not-submitted
        // notification is titled as cancelled.
        await(() -> title(str(R.string.reply_not_submitted)).equals(str(R.string.upload_cancelled)));
        TestSupport.settle();
        assertEquals(0, server().assignment(103).getAsJsonArray("replies").size());
    }

    private String str(int id, Object... args) {
        // Formats the string resource with the arguments. With none, it returns the plain string.
        return app.getString(id, args);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private Uri file(String name, String content) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes(content));
        return Uri.fromFile(file);
    }

    /** A file whose content arrives only once the test releases it, to catch an upload midway. */
    private Uri blockingFile(String name, String content) throws IOException {
        Uri uri = file(name, content);
        // The supplier hands out a new blocking stream each time the URI is opened. Only this
        // three-argument read waits.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes(content)) {
            @Override
            public synchronized int read(byte[] buffer, int offset, int length) {
                // Each read takes a permit and puts it straight back. After a single release every
                // later read passes, while before it every read blocks.
                release.acquireUninterruptibly();
                release.release();
                return super.read(buffer, offset, length);
            }
        });
        return uri;
    }

    private static ReceiveShareAndUploadActivity open(Uri... uris) {
        // One URI is sent as a single EXTRA_STREAM with ACTION_SEND, and several as a list with
        // ACTION_SEND_MULTIPLE.
        Intent intent = new Intent(uris.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("text/plain");
        if (uris.length == 1) intent.putExtra(Intent.EXTRA_STREAM, uris[0]);
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)));
        // setup runs create, start and resume, so the views are ready when the screen is returned.
        return Robolectric.buildActivity(ReceiveShareAndUploadActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Spinner assignments(Activity activity) {
        return activity.findViewById(R.id.upload_target_assignment_selector);
    }

    private static boolean assignmentsLoaded(Activity activity) {
        // The list counts as loaded once an adapter is set and the status line is hidden. Both are
        // needed because the status is also hidden before loading starts.
        return assignments(activity).getAdapter() != null
                && activity.findViewById(R.id.upload_target_assignment_status).getVisibility() == View.GONE;
    }

    private static void choose(Activity activity, String title) {
        // Clicks the target first so that the assignment spinner is in use. Every item is
        // compared, and the last matching title is selected.
        click(activity, R.id.upload_target_assignment);
        Spinner spinner = assignments(activity);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Assignment) spinner.getItemAtPosition(i)).getTitle().equals(title)) spinner.setSelection(i);
        }
        // Fails here if no item had the title, rather than uploading to the wrong assignment.
        assertEquals(title, ((Assignment) spinner.getSelectedItem()).getTitle());
    }

    /**
     * Presses a button of the most recent dialog, then idles so the work the click posts has run
     * before the checks.
     */
    private static void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the screen started as Android would: created, then handed the intent. */
    private static <T extends Service> ServiceController<T> run(Activity activity, Class<T> type) {
        // Fails unless the screen started a service of the expected type. It then creates the
        // service and delivers the intent with startId 1, returning the controller so that later
        // commands such as cancel can reach the same instance.
        Intent started = shadowOf(activity).getNextStartedService();
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(String text) {
        // Returns the first notification whose text equals the given string, or null if none does.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    private String title(String text) {
        Notification n = notification(text);
        // An absent notification gives an empty title, so await conditions can call equals without
        // checking for null.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static int reply102Files() {
        // Expects assignment 102 to already have a reply. It counts the files of the first one.
        return server().assignment(102).getAsJsonArray("replies").get(0).getAsJsonObject().getAsJsonArray("files").size();
    }
}
