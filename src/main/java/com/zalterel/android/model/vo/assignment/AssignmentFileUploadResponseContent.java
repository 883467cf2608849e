/*
 * Carries the array of uploaded file items from an upload response, storing and returning the
 * array as given.
 */
package com.zalterel.android.model.vo.assignment;

public class AssignmentFileUploadResponseContent {
    private AssignmentFileUploadResponseItem[] files;

    public AssignmentFileUploadResponseItem[] getFiles() {
        return files;
    }

    public void setFiles(AssignmentFileUploadResponseItem[] files) {
        this.files = files;
    }
}
