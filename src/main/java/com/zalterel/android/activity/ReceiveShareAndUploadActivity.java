/*
 * Receives files shared from other apps and uploads them either to the user's documents or to an
 * assignment. onCreate looks up the target views and asks for storage permission, and a listener
 * continues from there. showSharedFiles checks that every shared URI opens and fits the 70,000,000
 * byte limit, fills in the file label, and then loadInstitutions either binds the institution
 * spinner or starts login with request 1336. Uploads run in services started with the URIs, the
 * institution UUID taken from the spinner position and, for assignments, the assignment as JSON.
 * Group and one-try assignments each need a confirmation dialog first.
 */
package com.zalterel.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterel.android.ZalterelApplication;
import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.Permission;
import com.zalterel.android.activity.core.PermissionManager;
import com.zalterel.android.adapter.AssignmentPlaceholder;
import com.zalterel.android.adapter.AssignmentSpinnerAdapter;
import com.zalterel.android.adapter.InstitutionSpinnerAdapter;
import com.zalterel.android.cloud.UploadAssignmentIntentService;
import com.zalterel.android.cloud.UploadMyDocumentsIntentService;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.file.UriMetadata;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.Institution;
import com.zalterel.android.model.vo.user.UnauthenticatedUser;
import com.zalterel.android.util.UriMetadataReader;
import com.google.gson.Gson;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReceiveShareAndUploadActivity extends ZalterelActivity {


    RadioButton myDocumentsRadio;
    RadioButton assignmentRadio;
    TextView assignmentStatus;
    Spinner assignmentSelector;
    /**
     * Lets the assignment spinner open by itself only the first time the assignment target is
     * checked.
     */
    private boolean spinnerOpened = false;

    /**
     * Handles the assignment chosen in the assignment selector.
     * @param assignment The selected assignment.
     */
    void onAssignmentSelected(Assignment assignment) {
        // There are three outcomes. The placeholder entry only shows a toast, and a group
        // assignment waits for the confirm dialog. Any other assignment goes straight to
        // uploadToAssignment, which asks again for one-try assignments.
        if (assignment instanceof AssignmentPlaceholder) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_select_an_item), Toast.LENGTH_SHORT)
                    .show();
        } else if (assignment.isGroupAssignment()) {
            AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setIcon(R.drawable.frontericon)
                    .setTitle(R.string.upload_group_assignment_dialog_title)
                    .setMessage(R.string.upload_group_assignment_dialog_message)
                    .setPositiveButton(R.string.btn_continue, new GroupAssignmentConfirmListener(this, assignment))
                    .setNegativeButton(R.string.cancel, new ReceiveShareNoOpListener(this))
                    .create();

            dialog.show();
        } else {
            uploadToAssignment(assignment);
        }
    }

    /**
     * Shows the shared files, removing all of them if any could not be opened.
     * @param uris The shared URIs.
     */
    void showSharedFiles(ArrayList<Uri> uris) {
        TextView fileSizeError = (TextView) findViewById(R.id.file_size_error);
        Button uploadButton = (Button) findViewById(R.id.upload);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        // Collects the URIs whose stream threw or came back null.
        ArrayList<Uri> unreadable = new ArrayList<>();
        for (Uri uri : uris) {
            // Metadata is read before the check so the error toast can name the file.
            UriMetadata metadata = UriMetadataReader.fromUri(uri, getContentResolver());
            try {
                // openInputStream can return null rather than throw, so both outcomes count as
                // unreadable; a stream that opens was only a check and is closed.
                InputStream check = getContentResolver().openInputStream(uri);
                if (check == null) {
                    unreadable.add(uri);
                    Toast.makeText(getApplicationContext(),
                            getApplication().getString(R.string.error_cannot_load_file, metadata.getFileName()),
                            Toast.LENGTH_LONG).show();
                } else {
                    check.close();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        getApplication().getString(R.string.error_cannot_load_file, metadata.getFileName()),
                        Toast.LENGTH_LONG).show();
                unreadable.add(uri);
                Log.e("Campusly", "Could not open input stream for " + metadata.getFileName() + ": " + e.getMessage());
            }
        }
        // One unreadable file rejects the whole share, and the list is emptied in place. The same
        // list object is handed to UploadClickListener below, so that listener also holds the
        // empty list. The plural message is chosen from the size before clearing, so three shared
        // URIs with one unreadable show unknown_share_files.
        if (unreadable.size() > 0) {
            String singleMessage = getString(R.string.unknown_share_file);
            String errorText = uris.size() > 1 ? getString(R.string.unknown_share_files) : singleMessage;
            ((TextView) findViewById(R.id.errorText)).setText(errorText);
            uris.clear();
        }
        uploadButton.setOnClickListener(new UploadClickListener(this, uris));
        cancelButton.setOnClickListener(new CloseClickListener(this));
        // Any single file above 70,000,000 bytes disables the upload button and shows the size
        // error.
        boolean tooLarge = false;
        for (Uri uri : uris) {
            if (UriMetadataReader.fromUri(uri, getContentResolver()).getFileSize() > 70000000L) {
                tooLarge = true;
            }
        }
        fileSizeError.setVisibility(tooLarge ? View.VISIBLE : View.GONE);
        uploadButton.setEnabled(!tooLarge);
        if (tooLarge || uris.isEmpty()) {
            uploadButton.setTextColor(getResources().getColor(R.color.Zalterel_Secondary_AAA_LightGrey));
            // Exactly one file selects the singular message; any other count, zero included,
            // selects the plural one.
            int messageId = uris.size() == 1 ? R.string.error_file_too_large : R.string.error_a_file_too_large;
            // Human readable form of the maximum upload size
            String maxSizeText;
            if (70000000L <= 0L) {
                maxSizeText = "0";
            } else {
                String[] units = {"B", "kB", "MB", "GB", "TB"};
                // Picks the largest 1000-based unit not above the limit. log10(7E07) is about
                // 7.85; divided by 3 it gives 2.6, truncated to 2, so the text reads 7E07 / 1000^2
                // = "70 MB".
                int unitIndex = (int) (Math.log10(7E07) / Math.log10(1000.0));
                maxSizeText = new DecimalFormat("#,##0.#").format(7E07 / Math.pow(1000.0, unitIndex)) + " " + units[unitIndex];
            }
            fileSizeError.setText(getString(messageId, maxSizeText));
        }
        // With nothing left to upload, the upload form is swapped for the unknown file type view
        // and its close button.
        if (uris.isEmpty()) {
            findViewById(R.id.ReceiveShareView).setVisibility(View.GONE);
            findViewById(R.id.UnknownFileType).setVisibility(View.VISIBLE);
            findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
        } else {
            String fileText;
            // Several files show a count; a single file shows its own name.
            if (uris.size() > 1) {
                ((TextView) findViewById(R.id.upload_file_list_label)).setText(R.string.files);
                fileText = getString(R.string.n_files_selected, uris.size());
            } else {
                fileText = UriMetadataReader.fromUri(uris.get(0), getContentResolver()).getFileName();
            }
            ((TextView) findViewById(R.id.file_name)).setText(fileText);
        }
        // Runs after the file views are filled in; without a logged-in user it starts login
        // instead of binding the spinner.
        loadInstitutions();
    }

    void showAssignments(Assignment[] assignments) {
        // Replaces the assignment spinner's adapter with one over the given array.
        assignmentSelector.setAdapter(new AssignmentSpinnerAdapter(getApplicationContext(), assignments));
    }

    void uploadToAssignment(Assignment assignment){
        // A one-try assignment needs confirmation, and the dialog's positive button continues
        // through ConfirmAssignmentListener. Other assignments start uploading at once, and the
        // activity finishes right after the service is started.
        if (assignment.isOneTryOnly()){
            AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setIcon(R.drawable.frontericon)
                    .setTitle(R.string.upload_one_try_assignment_dialog_title)
                    .setMessage(R.string.upload_one_try_assignment_dialog_message)
                    .setPositiveButton(R.string.btn_continue, new ConfirmAssignmentListener(this, assignment))
                    .setNegativeButton(R.string.cancel, new ReceiveShareNoOpListener(this))
                    .create();

            dialog.show();
        } else {
            startAssignmentUpload(assignment);
            finish();
        }
    }

    /**
     * Starts an upload with the given files to the user's documents.
     * @param uris The files to upload.
     */
    void startMyDocumentsUpload(ArrayList<Uri> uris) {
        // Passes the URIs and the selected institution UUID to UploadMyDocumentsIntentService;
        // this activity does no transfer itself.
        Intent intent = new Intent(this, UploadMyDocumentsIntentService.class);
        intent.putParcelableArrayListExtra("URIS", uris);
        intent.putExtra("INSTITUTION_UUID", getSelectedInstitutionUuid());
        startService(intent);
    }

    /**
     * Starts an upload with the shared files to the selected assignment.
     * @param assignment The assignment to upload to.
     */
    void startAssignmentUpload(Assignment assignment){
        // Reads the URIs again from the launching intent rather than using the list checked in
        // showSharedFiles.
        ArrayList<Uri> urisToUpload = getSharedUris(getIntent());
        Intent intent = new Intent(this, UploadAssignmentIntentService.class);
        intent.putParcelableArrayListExtra("URIS", urisToUpload);
        Gson gson = new Gson();
        // The assignment is sent to the service as a JSON string under the ASSIGNMENT extra.
        String assignmentJson = gson.toJson(assignment);
        intent.putExtra("ASSIGNMENT", assignmentJson);
        intent.putExtra("INSTITUTION_UUID", getSelectedInstitutionUuid());
        startService(intent);
    }

    /**
     * Returns the URIs that was shared with this activity.
     * @param fromIntent The intent to obtain URIs from.
     * @return The list of URIs. The list will be empty if no URIs were shared.
     */
    static ArrayList<Uri> getSharedUris(Intent fromIntent){
        String type = fromIntent.getType();
        // A missing MIME type gives an empty list whatever the action is.
        if (type == null)
            return new ArrayList<Uri>();

        String action = fromIntent.getAction();
        switch (action){
            case Intent.ACTION_SEND:
                // ACTION_SEND carries one stream in EXTRA_STREAM, which is wrapped here in a
                // one-element list.
                Uri single = fromIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                ArrayList<Uri> singleList = new ArrayList<>();
                singleList.add(single);
                return singleList;

            case Intent.ACTION_SEND_MULTIPLE:
                // ACTION_SEND_MULTIPLE already carries a list, and that list is returned directly.
                return fromIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            default:
                // Any other action gives an empty list.
                return new ArrayList<>();
        }
     }

    /**
     * Switches to uploading to the user's documents while the assignments of the
     * selected institution are loaded.
     */
    void loadAssignments() {
        // Until the load finishes, only the documents target is usable: the assignment radio is
        // disabled and its spinner hidden behind a loading message.
        myDocumentsRadio.setChecked(true);
        assignmentRadio.setEnabled(false);
        assignmentSelector.setVisibility(View.GONE);
        assignmentStatus.setText(getText(R.string.loading_assignments_message));
        assignmentStatus.setVisibility(View.VISIBLE);
        AssignmentsLoadedCallback callback = new AssignmentsLoadedCallback(this);
        // The task is started with the UUID of the institution currently selected in the spinner.
        new LoadAssignmentsTask(this, callback).execute(getSelectedInstitutionUuid());
    }

    /**
     * Gets the active institution UUID in the share activity.
     * @return The UUID of the institution that is active in the share activity.
     */
    final String getSelectedInstitutionUuid(){
        // The spinner position is used as an index into AppConfig's institution list. This works
        // because loadInstitutions builds the adapter from that same list in the same order, so
        // the spinner must be bound before this is called.
        Spinner select = (Spinner) findViewById(R.id.upload_institution_selector);
        int activeIndex = select.getSelectedItemPosition();
        ArrayList<Institution> userInstitutions = AppConfig.getInstance().institutionStore.institutions;
        Institution activeInstitution = userInstitutions.get(activeIndex);
        return activeInstitution.getUuid();
    }

    /**
     * Binds the spinner to show the institutions for the currently logged in user and
     * select the institution that is active in the share activity by default.
     */
    final void loadInstitutions(){
        // Make sure we have a user, if not: Request them to log in
        ApplicationUser currentUser = ZalterelApplication.getCurrentUser();
        // Without an authenticated user, login starts with request 1336 and the spinner stays
        // unbound; onActivityResult calls this method again on success.
        if (currentUser == null || currentUser instanceof UnauthenticatedUser){
            Log.i("Campusly", "Requesting the user to log in from the share dialog");
            ensureLoggedIn(1336);
            return;
        }

        // Find the spinner and its institutions as well as the currently selected one
        Spinner select = (Spinner) findViewById(R.id.upload_institution_selector);
        ArrayList<Institution> institutions = AppConfig.getInstance().institutionStore.institutions;
        // Set the custom adapter for the spinner
        InstitutionSpinnerAdapter adapter = new InstitutionSpinnerAdapter(getApplicationContext(), R.layout.institution_spinner_item_upload, institutions);
        select.setAdapter(adapter);
        // Preselects the primary institution by its index in the list.
        int activeIndex = institutions.indexOf(AppConfig.getInstance().getPrimaryInstitution());
        select.setSelection(activeIndex);
        select.setOnItemSelectedListener(new SpinnerSelectionListener(this));
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.receiveshare;
    }

    @Override
    protected final int getMenuResId() {
        return R.menu.menu_details;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.receiveShareTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the login screen
        if (requestCode == 1336){
            // On the login result for request 1336, success binds the institution spinner and any
            // other result closes the share screen.
            if (resultCode == RESULT_OK)
                loadInstitutions();
            else finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "Receive and share upload activity";

        // The views are looked up before the permission request, so the listener that continues
        // loading can use them.
        myDocumentsRadio = (RadioButton) findViewById(R.id.upload_target_my_documents);
        assignmentRadio = (RadioButton) findViewById(R.id.upload_target_assignment);
        assignmentStatus = (TextView) findViewById(R.id.upload_target_assignment_status);
        assignmentSelector = (Spinner) findViewById(R.id.upload_target_assignment_selector);

        //Request access to storage and load the rest of the activity when the permissions have been granted.
        PermissionManager.getInstance().requestPermissions(this, new Permission[]{Permission.WRITE_STORAGE}, new ReceiveShareStateListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for both target radio buttons; only a click that leaves the radio checked
     * changes anything. Choosing documents hides the assignment spinner. Choosing an assignment
     * shows the spinner and, the first time only, opens its dropdown.
     */
    public void onUploadTargetSelected(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        int id = view.getId();

        // Check which radio button was clicked
        if (checked) {
            switch (id) {
                case R.id.upload_target_my_documents:
                    assignmentSelector.setVisibility(View.GONE);
                    break;
                case R.id.upload_target_assignment:
                    assignmentSelector.setVisibility(View.VISIBLE);
                    if (!spinnerOpened){
                        assignmentSelector.performClick();
                        spinnerOpened = true;
                    }

                    break;
                default:
                    break;
            }
        }
    }

}
