/*
 * FeedBackRequest carries no data and signals success, while FeedBackRequestError carries the
 * failure text.
 */
package com.qualelor.romcenter.utils;

/**
 * Told by ROMCenter.postFeedback whether the server took the feedback.
 */
public interface FeedBackRequestAgent {
    void FeedBackRequest();

    void FeedBackRequestError(String error);
}
