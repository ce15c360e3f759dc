package app.sync;

/**
 * Result of a single sync task: a status code and an optional failure message.
 */
public final class TaskResult {
    private static final int STATUS_SUCCESS = 1;
    private static final int STATUS_FAILED = 2;
    private static final int STATUS_CANCELLED = 4;

    public final int code;
    public final String message;
    /** The code read as an outcome: 1 is SUCCESS, 4 (cancelled) CANCELLED, anything else FAILED. */
    public final ResultStatus status;

    public enum ResultStatus { SUCCESS, FAILED, CANCELLED }

    /**
     * The factories give code 1 for success and 2 for failure. message is null on success.
     */
    public TaskResult(int code, String message) {
        this.code = code;
        this.message = message;
        this.status = code == STATUS_SUCCESS ? ResultStatus.SUCCESS
                : code == STATUS_CANCELLED ? ResultStatus.CANCELLED : ResultStatus.FAILED;
    }

    public static TaskResult cancelled() {
        return new TaskResult(STATUS_CANCELLED, "Operation cancelled");
    }

    public static TaskResult success(long durationMillis) {
        return new TaskResult(STATUS_SUCCESS, null);
    }

    public static TaskResult failure(String message, long durationMillis, @SuppressWarnings("unused") int textLen) {
        return new TaskResult(STATUS_FAILED, message);
    }
}
