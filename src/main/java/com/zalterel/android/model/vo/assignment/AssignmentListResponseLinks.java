package com.zalterel.android.model.vo.assignment;

/**
 * Holder for the list's links; the app reads none of them.
 */
public class AssignmentListResponseLinks {
}
