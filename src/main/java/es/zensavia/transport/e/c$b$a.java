package es.zensavia.transport.e;

/**
 * Stand-in for the code's hidden string decoder: it decodes nothing and hands back its argument.
 */
final class c$b$a {

    static String e(String value) {
        return value;
    }
}
