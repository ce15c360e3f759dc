/*
 * A MessageAdapter whose items all report id 0, passing its message and RetryCallback on to the
 * parent.
 */
package app.screens;

import app.marks.MessageAdapter;

public final class StaticIdAdapter extends MessageAdapter {
    public StaticIdAdapter(int messageRes, String message, RetryCallback retryCallback) {
        super(messageRes, message, retryCallback);
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }
}
