/*
 * Runs three steps in order: installing resources, loading the token, and calling d.init. Each
 * step has its own try, so a failure is printed and the later steps still run. The static flag
 * stopped records any failure and turns into exit status 1 at the end.
 */
package es.zensavia.transport.e;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.KeyManager;

/**
 * Example of a caller: installs the native resources, loads the token and sets up SSL with its key
 * managers, printing what each step returned or the exception where it stopped. Exits 1 if a step stopped.
 */
public final class Example {

    /**
     * Set only by stop and read once, at the end of main.
     */
    private static boolean stopped;

    public static void main(String[] args) throws Exception {
        ResourceInstaller installer = null;
        try {
            installer = new ResourceInstaller();
            installer.setBaseDir(Files.createTempDirectory("transport-e").toFile());
            installer.install();
            System.out.println("ResourceInstaller.install: config " + installer.getConfigFile() + ", jar " + installer.getJarFile());
        } catch (Throwable t) {
            stop("ResourceInstaller.install", t);
        }
        TokenManager tokenManager = null;
        try {
            tokenManager = TokenManager.getInstance();
            // If the installer could not even be constructed, the token falls back to a pkcs11.cfg
            // in the working directory.
            tokenManager.setConfigFile(installer == null ? new File("pkcs11.cfg") : installer.getConfigFile());
            tokenManager.load();
            System.out.println("TokenManager.load: alias " + tokenManager.getAlias() + ", id " + tokenManager.getCertificateId());
            System.out.println("TokenManager.verify: " + tokenManager.verify());
        } catch (Throwable t) {
            stop("TokenManager.load", t);
        }
        try {
            // tokenManager stays set when getInstance succeeded but load threw, so d.init still
            // gets a key manager in that case. It gets null only if getInstance itself failed.
            d.init(tokenManager == null ? null : new KeyManager[] { new a(tokenManager) });
            System.out.println("d.init: SSL context installed" + (tokenManager == null ? " without the token's key managers" : ""));
        } catch (Throwable t) {
            stop("d.init", t);
        }
        if (stopped) {
            System.exit(1);
        }
    }

    private static void stop(String step, Throwable t) {
        stopped = true;
        System.out.println(step + " stopped: " + t);
    }
}
