/*
 * Plain mutable fields filled by the poster and read by subscribers; unset strings stay null and
 * count stays 0.
 */
package com.alsatec.privatesystem.util;

/**
 * EventBus event of a long file job (FileProcesseService): type is one of show_progress,
 * update_progress, hide_progress, show_complete, show_open_complete, show_error and
 * update_home_msg; count is the number of items a show_progress announces.
 */
public class ProgressEvent {
    public String type;
    public String message;
    public int count;
    public String uri;
}
