package ru.centerinform.transporter.pki.jni;

import java.io.IOException;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Stand-in for the outside JNI library PKCS11JNI, which can't be had: only the constructors that
 * TokenManager calls. They load the PKCS#11 module through the JDK's PKCS11 wrapper.
 */
public class PKCS11JNI {

    private final PKCS11 module;

    public PKCS11JNI(String libraryPath) throws IOException, PKCS11Exception {
        this(null, libraryPath, 1L);
    }

    public PKCS11JNI(String libraryPath, long initialize) throws IOException, PKCS11Exception {
        this(null, libraryPath, initialize);
    }

    /**
     * @param tokenName name of the token
     * @param libraryPath path of the PKCS#11 module
     * @param initialize 1 to initialize the module, 0 to use it without initializing
     */
    public PKCS11JNI(String tokenName, String libraryPath, long initialize) throws IOException, PKCS11Exception {
        module = PKCS11.getInstance(libraryPath, "C_GetFunctionList", null, initialize == 0L);
    }
}
