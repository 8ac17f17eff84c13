package es.zensavia.transport.util;

/**
 * Status of the PKI: whether an error is set, its message and the source that set or cleared it.
 */
public final class i {

    private static final i INSTANCE = new i();

    private boolean error;
    private String message;
    private String source;

    private i() {
    }

    public static i a() {
        return INSTANCE;
    }

    /** Says whether an error is set. */
    public synchronized boolean b() {
        return error;
    }

    /** Sets or clears the error. */
    public synchronized void a(boolean error) {
        this.error = error;
    }

    /** Takes the error message. */
    public synchronized void a(String message) {
        this.message = message;
    }

    /** Takes the name of the source that set or cleared the error. */
    public synchronized void b(String source) {
        this.source = source;
    }
}
