/*
 * The fields mirror the message JSON. issue stays null when the payload has no issue object, and
 * getIssueId turns that into -1.
 */
package com.alvavex.svenbenny.whitelabelapplication.gcm;

/**
 * The JSON "payload" of a GCM message: an alert text, and the new issue it announces, if any. For
 * example {"alert":"Out now","issue":{"id":42,"name":"Spring"}}.
 */
public class PushPayload {

    public String alert;

    public Issue issue;

    /**
     * The announced issue's id, or -1 when the message names no issue.
     */
    public long getIssueId() {
        return issue != null ? issue.id : -1;
    }

    public static class Issue {

        public long id;

        public String name;
    }
}
