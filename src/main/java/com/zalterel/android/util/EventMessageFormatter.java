/*
 * Turns an event type string, plus a label and detail, into display text using format strings read
 * once from resources. getInstance caches one instance built from the first Context passed, and
 * later calls ignore their Context. textForEvent picks a header by type. Created events embed the
 * detail through justDueFormat unless it is empty. Reminders always embed it through isDueFormat.
 * Evaluated events fill the header with an empty string, news events return the label, and unknown
 * types get the default header.
 */
package com.zalterel.android.util;

import android.content.Context;

import com.zalterel.android.R;

public final class EventMessageFormatter {
    private String testCreatedHeader, testEvaluatedHeader, testReminderHeader;
    private String assignmentCreatedHeader, assignmentEvaluatedHeader, assignmentReminderHeader;
    private String defaultHeader;
    private String isDueFormat, justDueFormat, downloadEventHeader;

    /**
     * The only public field; the headers and formats are read only through textForEvent.
     */
    public String assignmentRoomLabel;

    private EventMessageFormatter(Context ctx) {
        isDueFormat = ctx.getString(R.string.isdue);
        justDueFormat = ctx.getString(R.string.justdue);
        assignmentRoomLabel = ctx.getString(R.string.assignmentRoom);

        defaultHeader = ctx.getString(R.string.defaultHeader);
        downloadEventHeader = ctx.getString(R.string.downloadEventHeader);
        testCreatedHeader = ctx.getString(R.string.testEventHeaderCreated);
        testEvaluatedHeader = ctx.getString(R.string.testEventHeaderEvaluated);
        testReminderHeader = ctx.getString(R.string.testEventHeaderReminder);
        assignmentCreatedHeader = ctx.getString(R.string.assignmentEventHeaderCreated);
        assignmentEvaluatedHeader = ctx.getString(R.string.assignmentEventHeaderEvaluated);
        assignmentReminderHeader = ctx.getString(R.string.assignmentEventHeaderReminder);
    }

    /**
     * Null until the first getInstance call, which fills it for the life of the process.
     */
    static EventMessageFormatter instance;

    public static EventMessageFormatter getInstance(Context ctx) {
        if (instance == null) instance = new EventMessageFormatter(ctx);
        return instance;
    }

    /**
     * An empty detail fills the placeholder with "" instead of the justDueFormat text, so
     * format(header, "") is returned.
     */
    private String formatWithDetail(String format, String detail) {
        return String.format(format, "".equals(detail) ? "" : String.format(justDueFormat, detail));
    }

    public final String textForEvent(String type, String label, String detail) {
        switch (type) {
            case "assignment.created":
                return formatWithDetail(assignmentCreatedHeader, detail);
            case "assessment-test.created":
                return formatWithDetail(testCreatedHeader, detail);
            case "assignment.evaluated":
                return String.format(assignmentEvaluatedHeader, "");
            case "assessment-test.evaluated":
                return String.format(testEvaluatedHeader, "");
            case "assignment.reminder":
                // Unlike created events, reminders format the detail even when it is empty.
                return String.format(assignmentReminderHeader, String.format(isDueFormat, detail));
            case "assessment-test.reminder":
                return String.format(testReminderHeader, String.format(isDueFormat, detail));
            // The label is returned unformatted, and detail is ignored.
            case "news.created":
                return label;
            case "assignment.zipready":
                return downloadEventHeader;
            default:
                return defaultHeader;
        }
    }
}
