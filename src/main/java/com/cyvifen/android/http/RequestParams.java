package com.cyvifen.android.http;

/**
 * A command for HttpFetcher.fetch: how many times to try, the command (it may carry its own
 * "&name=value" parts, e.g. "get_user_uploaded_image_by_definition&type=icon") and further query
 * text appended as is (empty for none).
 */
public class RequestParams {
    public final int tries;
    public final String command;
    public final String query;

    public RequestParams(int tries, String command, String query) {
        this.tries = tries;
        this.command = command;
        this.query = query;
    }
}
