package es.zensavia.transport.e;

/**
 * Stand-in for the code's hidden string decoder: it decodes nothing and hands back its argument.
 */
final class a$d$1 {

    static String c(String value) {
        return value;
    }
}
