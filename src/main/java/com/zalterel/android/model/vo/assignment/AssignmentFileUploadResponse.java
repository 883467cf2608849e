/*
 * Outer wrapper of a file upload response; its only content is the _embedded part holding the
 * uploaded file entries.
 */
package com.zalterel.android.model.vo.assignment;

public class AssignmentFileUploadResponse {
    private AssignmentFileUploadResponseContent _embedded;

    public AssignmentFileUploadResponseContent get_embedded() {
        return _embedded;
    }

    public void set_embedded(AssignmentFileUploadResponseContent _embedded) {
        this._embedded = _embedded;
    }
}
