package es.zensavia.transport.e;

/**
 * Switches read by ResourceInstaller; the defaults leave its normal path.
 */
public final class b {

    /** If true ResourceInstaller uses the alternative configuration file name. */
    public static boolean a_2 = false;

    /** If true ResourceInstaller keeps the launch path given by setLaunchPath. */
    public static boolean c_2 = false;
}
