package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api;

/**
 * The filter server's HTTP error statuses, with the message the user is shown for each.
 */
public enum ArtBotError {
    /**
     * Each HTTP status code is listed once, so fromCode can match on the code alone.
     */
    BAD_REQUEST(400, "The filter server could not read the request."),
    NOT_FOUND(404, "The filter server was not found."),
    TOO_LARGE(413, "The photo is too large for the filter server."),
    SERVER_ERROR(500, "The filter server had an error. Please try again."),
    UNAVAILABLE(503, "The filter server is busy. Please try again later."),
    /**
     * -1 is not an HTTP status. fromCode returns this entry for -1 and for every unlisted status,
     * such as 502.
     */
    UNKNOWN(-1, "The filter server did not answer as expected.");

    private final int code;
    private final String message;

    ArtBotError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error for this HTTP status; UNKNOWN for any status not listed, never null. */
    public static ArtBotError fromCode(int code) {
        // This is a linear scan over the entries, and the first entry with a matching code wins.
        for (ArtBotError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UNKNOWN;
    }

    public String getMessage() {
        return message;
    }
}
