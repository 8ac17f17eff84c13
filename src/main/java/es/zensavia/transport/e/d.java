/*
 * Configures process-wide TLS from a trust store shipped with the code. init gets an SSLContext
 * and creates a KeyStore, then loads it from the stream that openResource returns for d.class,
 * using the password from decodePassword. For trust managers it takes a TrustAllManager when
 * trustAllCerts is set, and otherwise those of a TrustManagerFactory initialized with the loaded
 * store. It then initializes the context with the caller's key managers and passes its socket
 * factory to setDefaultSocketFactory. When useHostnameVerifier is set, it passes a new
 * LoggingHostnameVerifier to setDefaultHostnameVerifier, and it ends with finishContext. Each
 * helper runs a call site linked on first use through cells 0 to 15 of the nested Linkage cache.
 */
package es.zensavia.transport.e;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class d {
    /**
     * Assigned in the static block before any method runs; access$000 hands it to other classes.
     */
    private static final Logger LOG;
    /**
     * Read by init on each call: when true, a LoggingHostnameVerifier is handed to
     * setDefaultHostnameVerifier.
     */
    public static boolean useHostnameVerifier = true;
    /**
     * Read by init on each call: when true, TrustAllManager decides trust, and the loaded store is
     * saved but not passed to a factory.
     */
    public static boolean trustAllCerts = false;
    /**
     * Read by TrustAllManager's checks inside their debug-enabled branch.
     */
    public static boolean debugChecks = false;
    /**
     * Holds the store from the last init that got past loading. It is set before trust managers
     * are chosen, so it stays set even if a later step fails.
     */
    private static KeyStore trustStore;

    /**
     * keyManagers goes straight to initSslContext; init does no check of its own on it.
     */
    public static void init(final KeyManager[] keyManagers) {
        try {
            LOG.debug(a$d$1.c(""));
            final SSLContext sslContext = getSslContext(a$d$1.c(""));
            LOG.debug(a$d$1.c(""));
            LOG.debug(a$d$1.c(""));
            // getKeyStoreType supplies the type name that getKeyStore uses to create the empty
            // store.
            final KeyStore trustStore = getKeyStore(getKeyStoreType());
            // try-with-resources closes the stream after loadStore returns or throws. A null
            // stream is not closed.
            try (final InputStream storeStream = openResource(d.class, a$d$1.c(""))) {
                // The decodePassword result is cast to char[]. Any other type throws
                // ClassCastException, which is not among the caught types and so escapes init
                // unwrapped.
                loadStore(trustStore, storeStream, (char[]) decodePassword(a$d$1.c("")));
            }
            // Saved before managers are chosen, because the factory branch reads the store back
            // from this field.
            d.trustStore = trustStore;
            TrustManager[] trustManagers;
            if (d.trustAllCerts) {
                LOG.debug(a$d$1.c(""));
                final TrustAllManager trustAll = new TrustAllManager();
                LOG.warn(a$d$1.c(""));
                trustManagers = new TrustManager[] { trustAll };
            }
            else {
                LOG.debug(a$d$1.c(""));
                final TrustManagerFactory factory;
                // The factory is assigned and initialized with the saved store in one statement.
                // getDefaultAlgorithm supplies its algorithm name.
                initTrustManagerFactory(factory = getTrustManagerFactory(getDefaultAlgorithm()), d.trustStore);
                // The helper's Object result is cast to TrustManager[]; any other type throws
                // ClassCastException.
                trustManagers = (TrustManager[]) getTrustManagers(factory);
            }
            // null is passed as the fourth argument. The context must be initialized here, before
            // its socket factory is requested below.
            initSslContext(sslContext, keyManagers, trustManagers, null);
            LOG.debug(a$d$1.c(""));
            // The socket factory is taken from the context only after initSslContext has run.
            setDefaultSocketFactory(getSocketFactory(sslContext));
            if (d.useHostnameVerifier) {
                // The LoggingHostnameVerifier constructor reads the current default before this
                // setter runs, so it wraps whatever was installed earlier. Repeated init calls do
                // not stack wrappers.
                setDefaultHostnameVerifier(new LoggingHostnameVerifier());
            }
            // Runs last, after both setters, with the initialized context.
            finishContext(sslContext);
            LOG.debug(a$d$1.c(""));
        }
        catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException | CertificateException | IOException ex) {
            LOG.debug(a$d$1.c(""));
            throw new IllegalStateException(ex);
        }
    }

    // Accessor for the shared logger.
    static Logger access$000() {
        return LOG;
    }

    // Decodes the target descriptor in data with the key taken from the call site name and links it.
    private static Object bootstrap(final Object lookup, final Object key, final Object type, final Object data) {
        // The loop runs its body once: state is 2 before any work, so continue after a failure
        // falls through to BootstrapMethodError.
        int state = 0;
        while (state == 0) {
            MethodHandle handle;
            try {
                state = 2;
                int v0 = 0;
                int v1 = 0;
                int v2 = 0;
                int v3 = 0;
                final int[] keyWords = new int[4];
                int keyAttempt = 0;
                char[] keyChars;
                // A key that is not a char[] is retried as a String on the next pass.
                while (true) {
                    if (keyAttempt != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyAttempt = 2;
                        keyChars = (char[]) key;
                    }
                    catch (Exception ex) {
                        continue;
                    }
                    break;
                }
                // The first eight key chars form four 32-bit words, and a shorter key throws here.
                // For example, chars 0x0001 and 0x0002 form 0x00020001.
                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];
                int dataAttempt = 0;
                char[] chars;
                // A char[] data argument is overwritten by the decoding, while a String is copied
                // first.
                while (true) {
                    if (dataAttempt != 0) {
                        chars = ((String) data).toCharArray();
                        break;
                    }
                    try {
                        dataAttempt += 2;
                        chars = (char[]) data;
                    }
                    catch (Exception ex) {
                        continue;
                    }
                    break;
                }
                final int length = chars.length;
                for (int index = 0; index < length; index++) {
                    // At each block start, 48 rounds mix the four accumulators with the key words
                    // plus the round index. State persists across blocks.
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            v1 += v0 + (v0 << 6 ^ v0 >> 8) + (keyWords[round % 4] + round);
                            v0 += v1 + (v1 << 6 ^ v1 >> 8) + (keyWords[round % 4] + round);
                            v3 += v2 + (v2 << 6 ^ v2 >> 8) + (keyWords[round % 4] + round);
                            v2 += v3 + (v3 << 6 ^ v3 >> 8) + (keyWords[round % 4] + round);
                        }
                    }
                    // Each char is XORed with 16 bits of one accumulator: the high halves of v0
                    // and v2, or the low halves of v1 and v3 via the char cast.
                    switch (index % 8) {
                        case 0:
                            chars[index] = (char) (v0 >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (v1 ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (v2 >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (v3 ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (v0 >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (v1 ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (v2 >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (v3 ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                }
                // chars[1] gives the class name length, and the class name starts at index 2.
                final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                final MethodHandle found;
                switch (chars[0]) {
                    case '\u00b8':
                        found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), d.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), d.class.getClassLoader()));
                        break;
                }
                // Adapting to the requested type lets the cast-free invokeExact calls in the
                // helpers match.
                handle = found.asType((MethodType) type);
            }
            catch (Exception ex) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }
    
    private static SSLContext getSslContext(final Object protocol) throws NoSuchAlgorithmException {
        // Cell 0: a call site from Object to SSLContext, linked on first use and reused
        // afterwards.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.site rejects a target whose type differs from typeGetSslContext, so the
                // invokeExact below cannot mismatch.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetSslContext(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // Exceptions from the target, checked or not, leave through Linkage.pass unchanged.
            return (SSLContext) ((CallSite) linkage.get()).getTarget().invokeExact(protocol);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle that all fifteen call sites of this class use for
        // linking.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(d.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                // Reflective failures become LinkageErrors so the cache can hold them.
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }
    
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }
    
    private static MethodType typeGetSslContext() {
        return MethodType.methodType(SSLContext.class, Object.class);
    }
    
    private static KeyStore getKeyStore(final Object storeType) throws KeyStoreException {
        // Cell 2: takes the store type name and returns a KeyStore.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetKeyStore(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (KeyStore) ((CallSite) linkage.get()).getTarget().invokeExact(storeType);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeGetKeyStore() {
        return MethodType.methodType(KeyStore.class, Object.class);
    }
    
    private static String getKeyStoreType() {
        // Cell 3 has the same type as getDefaultAlgorithm's cell 9 but is linked separately, so
        // the two resolve independently.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeGetString() {
        return MethodType.methodType(String.class);
    }
    
    private static void loadStore(final Object keyStore, final Object stream, final char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        // Cell 4: a void call site taking the store, the stream and the password.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLoadStore(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        // invokeExact is used as a statement, matching the void return declared in typeLoadStore.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(keyStore, stream, password);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeLoadStore() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class, char[].class);
    }
    
    private static InputStream openResource(final Object owner, final Object resourceName) {
        // Cell 5: takes an owner and a resource name and returns an InputStream, which init
        // closes.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOpenResource(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (InputStream) ((CallSite) linkage.get()).getTarget().invokeExact(owner, resourceName);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeOpenResource() {
        return MethodType.methodType(InputStream.class, Object.class, Object.class);
    }
    
    private static Object decodePassword(final Object password) {
        // Cell 6 returns a plain Object; init casts it to char[].
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetObject(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(password);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeGetObject() {
        return MethodType.methodType(Object.class, Object.class);
    }
    
    private static void initTrustManagerFactory(final Object factory, final Object keyStore) throws KeyStoreException {
        // Cell 7: a void call site taking the factory and the key store.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInitTrustManagerFactory(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(factory, keyStore);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeInitTrustManagerFactory() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class);
    }
    
    private static TrustManagerFactory getTrustManagerFactory(final Object algorithm) throws NoSuchAlgorithmException {
        // Cell 8: takes an algorithm name and returns a TrustManagerFactory.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTrustManagerFactory(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (TrustManagerFactory) ((CallSite) linkage.get()).getTarget().invokeExact(algorithm);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeGetTrustManagerFactory() {
        return MethodType.methodType(TrustManagerFactory.class, Object.class);
    }
    
    private static String getDefaultAlgorithm() {
        // Cell 9 supplies the algorithm name that init passes to getTrustManagerFactory.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static Object getTrustManagers(final Object factory) {
        // Cell 10 shares typeGetObject with cell 6 but has its own target. Its result is cast to
        // TrustManager[] in init.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetObject(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(factory);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static void initSslContext(final Object sslContext, final KeyManager[] keyManagers, final TrustManager[] trustManagers, final Object random) throws KeyManagementException {
        // Cell 11 takes the context, key managers, trust managers and a fourth Object that init
        // passes as null.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInitSslContext(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(sslContext, keyManagers, trustManagers, random);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeInitSslContext() {
        return MethodType.methodType(Void.TYPE, Object.class, KeyManager[].class, TrustManager[].class, Object.class);
    }
    
    private static void setDefaultSocketFactory(final Object socketFactory) {
        // Cell 12. Like cells 14 and 15, it uses typeVoidObject, and each cell is linked on its
        // own.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(socketFactory);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeVoidObject() {
        return MethodType.methodType(Void.TYPE, Object.class);
    }
    
    private static SSLSocketFactory getSocketFactory(final Object sslContext) {
        // Cell 13 returns the SSLSocketFactory of the given context.
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetSocketFactory(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (SSLSocketFactory) ((CallSite) linkage.get()).getTarget().invokeExact(sslContext);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeGetSocketFactory() {
        return MethodType.methodType(SSLSocketFactory.class, Object.class);
    }
    
    private static void setDefaultHostnameVerifier(final Object verifier) {
        // Cell 14 receives the LoggingHostnameVerifier built in init.
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(verifier);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static void finishContext(final Object sslContext) {
        // Cell 15 is called last in init with the context.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(sslContext);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    static {
        // LOG is set first so that init and access$000 never see it null; trustStore starts empty.
        LOG = LoggerFactory.getLogger(d.class);
        d.trustStore = null;
    }
    
    private static final class Linkage
    {
        /**
         * Sixteen cells: 1 for the bootstrap handle, and the rest for each helper's call site.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only a cell still null accepts an entry. The stored one is returned, so losing
            // threads use the winner's result.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        Object get() {
            // A stored failure is rethrown each time rather than relinking.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal arguments[2], the requested type, for invokeExact
                // callers to work.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors keep their type; other throwables are wrapped as BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // An existing LinkageError cause is reused. Otherwise the error matches the reflective
            // exception's type, with IncompatibleClassChangeError as the fallback.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause chain keeps the deepest known reason.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // Erasure makes this cast a no-op, so any checked throwable is rethrown unchecked.
            throw (T) t;
        }
        
        static {
            // Sized to the sixteen cells, indices 0 to 15, used above.
            cells = new AtomicReferenceArray<Linkage>(16);
        }
    }
}
