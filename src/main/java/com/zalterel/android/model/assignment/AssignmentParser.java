package com.zalterel.android.model.assignment;

import com.zalterel.android.model.exception.NetworkException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.assignment.AssignmentListResponse;
import com.zalterel.android.model.vo.assignment.AttachmentsResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Utility class capable of parsing responses into assignment objects
 *
 */
public final class AssignmentParser {

	/**
	 * This method will parse a HTTP response
	 *
	 * @param assignmentConnection
	 *          the HTTP response to parse
	 * @return the assignment in the response
	 * @throws NetworkException
	 *           if an IO error occurs
	 */
	public static Assignment parseAssignment(final HttpURLConnection assignmentConnection) throws NetworkException {
		// Each parse method consumes the whole body and disconnects in finally, so a connection
		// can be passed in only once.
		try {
			BufferedInputStream inputStream = new BufferedInputStream(assignmentConnection.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");
			// No status-code check happens here. The caller must hand over a connection whose
			// response is expected to be a JSON Assignment.
			return GsonFactory.getGsonObject().fromJson(json, Assignment.class);
		} catch (IOException e1) {
			// Only IOException is wrapped. Exceptions thrown by Gson during parsing propagate
			// unchanged.
			throw new NetworkException(e1);
		} finally {
			// Runs on success and on failure, so the caller must not reuse the connection
			// afterwards.
			assignmentConnection.disconnect();
		}
	}


	/**
	 * This method will parse a HTTP response
	 *
	 * @param attachmentsConnection
	 *          the HTTP response to parse
	 * @return the attachment response
	 * @throws NetworkException
	 *           if an IO error occurs
	 */
	public static AttachmentsResponse parseAttachments(final HttpURLConnection attachmentsConnection) throws NetworkException {
		// Same read, parse and disconnect sequence as parseAssignment, but the body is parsed as
		// an AttachmentsResponse.
		try {
			BufferedInputStream inputStream = new BufferedInputStream(attachmentsConnection.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");
			return GsonFactory.getGsonObject().fromJson(json, AttachmentsResponse.class);
		} catch (IOException e1) {
			throw new NetworkException(e1);
		} finally {
			attachmentsConnection.disconnect();
		}
	}


	/**
	 * This method will parse a HTTP response
	 *
	 * @param assignmentListConnection
	 *          the HTTP response to parse
	 * @return the assignment list in the response
	 * @throws NetworkException
	 *           if an IO error occurs
	 */
	public static Assignment[] parseAssignments(final HttpURLConnection assignmentListConnection) throws NetworkException {
		// The list endpoint wraps assignments in an embedded object; the array is unwrapped from
		// there.
		try {
			BufferedInputStream inputStream = new BufferedInputStream(assignmentListConnection.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");
			AssignmentListResponse response = GsonFactory.getGsonObject().fromJson(json, AssignmentListResponse.class);
			// If get_embedded() returns null this throws NullPointerException, which is not
			// wrapped in NetworkException.
			return response.get_embedded().getAssignment();
		} catch (IOException e1) {
			throw new NetworkException(e1);
		} finally {
			assignmentListConnection.disconnect();
		}
	}
}
