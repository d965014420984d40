package unnamed;

/** The fields of one error report (DebugReport), read and written by DebugReport itself. */
final class ErrorInfo {
    String className;
    String senderName;
    String message;
    String exceptionName;
    String detail;
    byte code;

    ErrorInfo(DebugReport owner) {
    }

    /** source and exception may be null; their fields then stay null. */
    ErrorInfo(DebugReport owner, byte code, Object source, Exception exception, String comment) {
        this.code = code;
        if (source != null) {
            className = source.getClass().getName();
            senderName = source.toString();
        }
        if (exception != null) {
            exceptionName = exception.getClass().getName();
            message = exception.getMessage();
        }
        detail = comment;
    }
}
