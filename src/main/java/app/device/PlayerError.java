/*
 * Error value built from a numeric code. It can also carry a message, taken from a VastErrorCode,
 * and a free-form detail. The setters return the same instance so calls can be chained.
 */
package app.device;

public class PlayerError {
    private int code;
    private String message;
    private String detail;

    public PlayerError(int code) {
        this.code = code;
    }

    public static PlayerError withCode(int code) {
        return new PlayerError(code);
    }

    public static PlayerError fromErrorCode(VastErrorCode code) {
        return withCode(code.getCode()).setMessage(code.getMessage());
    }

    public static PlayerError of(VastErrorCode code) {
        return fromErrorCode(code);
    }

    /**
     * This setter is private, so a message can only come from a VastErrorCode through
     * fromErrorCode or of.
     */
    private PlayerError setMessage(String message) {
        this.message = message;
        return this;
    }

    public int getCode() {
        return code;
    }

    public PlayerError setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // An unset message or detail prints as null, so withCode(5) gives PlayerError:
        // 5;null;null.
        return "PlayerError: " + this.code + ";" + this.message + ";" + this.detail; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

}
