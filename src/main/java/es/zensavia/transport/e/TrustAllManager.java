/*
 * Implements an X509 trust manager whose two checks never throw, so every certificate chain passed
 * to them is accepted, and which reports no accepted issuers. Each check logs the chain length at
 * debug level, then tests a second logger's debug flag. The loggers and the int-to-Integer boxing
 * come through call sites that the nested Linkage cache links lazily. Cell 1 holds the bootstrap
 * handle, and cells 0 and 2 to 6 hold one call site each. bootstrap decodes a target class, method
 * name and descriptor from its data argument. d.init creates an instance when d.trustAllCerts is
 * set.
 */
package es.zensavia.transport.e;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;

final class TrustAllManager implements X509TrustManager
{
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns a new empty array on every call, so no issuer is offered as acceptable.
        return new X509Certificate[0];
    }
    
    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        // chain.length is read first, so a null chain throws NullPointerException. Any other
        // chain, empty ones included, returns normally and is thereby trusted. The length is boxed
        // through clientCount before it reaches the logger.
        clientLogger().debug(a$d$1.c(""), clientCount(chain.length));
        if (clientCheckLogger().isDebugEnabled()) {
            final boolean debugChecks = d.debugChecks;
        }
    }
    
    @Override
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        // Mirrors the client path through cells 4, 5 and 6. Nothing here throws a certificate
        // exception, so every non-null server chain passes.
        serverLogger().debug(a$d$1.c(""), serverCount(chain.length));
        if (serverCheckLogger().isDebugEnabled()) {
            final boolean debugChecks = d.debugChecks;
        }
    }
    
    // Decodes the target descriptor in data with the key taken from the call site name and links it.
    private static Object bootstrap(final Object lookup, final Object key, final Object type, final Object data) {
        // Setting state to 2 before the work means continue after a failure leaves the loop. Any
        // exception therefore becomes the BootstrapMethodError at the end, without a second
        // attempt.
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
                // The key is tried as a char[] first, then as a String once that cast has thrown.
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
                // Four key words are built from the first eight chars, two per word, with the
                // lower index in the low 16 bits. A shorter key throws here.
                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];
                int dataAttempt = 0;
                char[] chars;
                // A char[] data argument is decoded in place, while a String is copied into a new
                // array first.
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
                    // Every eighth index triggers 48 rounds that advance the four accumulators.
                    // These carry over between blocks rather than restarting.
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            v1 += v0 + (v0 << 6 ^ v0 >> 8) + (keyWords[round % 4] + round);
                            v0 += v1 + (v1 << 6 ^ v1 >> 8) + (keyWords[round % 4] + round);
                            v3 += v2 + (v2 << 6 ^ v2 >> 8) + (keyWords[round % 4] + round);
                            v2 += v3 + (v3 << 6 ^ v3 >> 8) + (keyWords[round % 4] + round);
                        }
                    }
                    // Indices i and i+4 in one block are XORed with the same 16-bit value, because
                    // the accumulators change only at block starts.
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
                // Decoded chars are a lookup kind, a class name length, the class name, a method
                // name length, the method name, and the descriptor filling the rest.
                final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                final MethodHandle found;
                switch (chars[0]) {
                    case '\u00b8':
                        found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), TrustAllManager.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), TrustAllManager.class.getClassLoader()));
                        break;
                }
                // The handle is adapted to the requested call-site type; a mismatch throws and
                // ends as BootstrapMethodError.
                handle = found.asType((MethodType) type);
            }
            catch (Exception ex) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }
    
    private static Integer clientCount(final int primitive) {
        // Cell 0 holds the call site that turns an int into an Integer, linked once and then
        // reused.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The name and data arguments given here are what bootstrap decodes into the
                // target.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIntToInteger(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // The primitive is passed as int so the shape matches typeIntToInteger for
            // invokeExact.
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(primitive);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // The bootstrap handle in cell 1 is found once and shared by all six call sites of this
        // class.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(TrustAllManager.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                // The lookup failure is converted with Linkage.failure so it can be cached
                // alongside plain linkage errors.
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
    
    private static MethodType typeIntToInteger() {
        // Takes an int and returns an Integer; both count helpers link against this same type in
        // separate cells.
        return MethodType.methodType(Integer.class, Integer.TYPE);
    }
    
    private static Logger clientLogger() {
        // Cell 2. Although it has the same type as clientCheckLogger, it links and caches
        // independently, so the two may resolve to different targets.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetLogger(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (Logger) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeGetLogger() {
        return MethodType.methodType(Logger.class);
    }
    
    private static Logger clientCheckLogger() {
        // Cell 3 backs the logger whose debug flag the client check tests.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetLogger(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Logger) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static Integer serverCount(final int primitive) {
        // Cell 4 boxes the server chain length, separate from the client counter in cell 0.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIntToInteger(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(primitive);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static Logger serverLogger() {
        // Cell 5 supplies the logger for the server debug message.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetLogger(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Logger) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static Logger serverCheckLogger() {
        // Cell 6 backs the logger whose debug flag the server check tests.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetLogger(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (Logger) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static final class Linkage
    {
        /**
         * Seven cells: 0 and 4 for counts, 1 for the bootstrap handle, and 2, 3, 5 and 6 for
         * loggers.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(int cell, Object value, LinkageError error) {
            // The first stored entry wins, and the returned entry is whichever won, so racing
            // threads agree on one result.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        Object get() {
            // A cached error is rethrown on every call, so a failed link stays failed.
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
                // The target's type must equal the requested type exactly, or the site is refused.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors are rethrown as they are; any other throwable is wrapped in
                // BootstrapMethodError.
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
            // A cause that is already a LinkageError is reused. Otherwise the error type follows
            // the exception type, with IncompatibleClassChangeError as the fallback.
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
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked cast lets checked exceptions from targets escape methods that do not
            // declare them.
            throw (T) t;
        }
        
        static {
            cells = new AtomicReferenceArray<Linkage>(7);
        }
    }
}
