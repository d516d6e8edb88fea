// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

/** Stand-in for the MindOpt native library: a failed call, with the MDO error code it returns. */
final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int code;

    Fail(int code, String message) {
        super(message, null, false, false);
        this.code = code;
    }
}
