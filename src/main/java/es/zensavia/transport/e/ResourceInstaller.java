/*
 * Prepares an install directory under a caller-supplied base directory and records where its
 * generated pieces are. install() creates a subdirectory and calls createFile for each names entry
 * that fileExists reports missing. On non-Linux systems it also copies the resources that
 * findResource locates for extraFiles. It then derives jarPath, optionally appends it to a static
 * String array field of ClassLoader, and, depending on marker and the config file's state, writes
 * a formatted config file. setBaseDir must be called before install(), and getJarFile works only
 * after install() has set jarPath. Nearly every operation goes through a private static wrapper
 * that links a CallSite once through bootstrapHandle, caches it in a shared CallLinkage slot and
 * calls it with invokeExact.
 */
package es.zensavia.transport.e;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceInstaller {
    private static final Logger LOG = LoggerFactory.getLogger(ResourceInstaller.class);
    /**
     * Static, so the value is shared by every instance; any constructor may replace it when b.a_2
     * is set, and install() later resolves it against the jar file to form launchPath.
     */
    private static String configFileName = a$d$1.c("");
    /**
     * Boxed through boxEnabled and passed as the second format argument when the config file is
     * written.
     */
    private static boolean enabled = true;
    /**
     * On non-Linux systems each entry is joined with a names entry into a resource path, and a
     * resource that is found is copied to a file of the same name inside that entry's destination.
     */
    private final List<String> extraFiles = new ArrayList<>();
    /**
     * Four entries, each turned into a child of the install directory; install() visits them in
     * array order.
     */
    private String[] names = {c$b$a.e(""), c$b$a.e(""),
        c$b$a.e(""), c$b$a.e("")};
    /**
     * Null until setBaseDir is called; install() throws IllegalStateException while it is null.
     */
    private File baseDir = null;
    /**
     * Set once in the constructor from decodeName; install() logs it and chooses the jar file name
     * by testing it with containsText.
     */
    private final String platform;
    /**
     * Either stored by setLaunchPath or overwritten in install() unless b.c_2 is set; it becomes
     * the first argument of the config template.
     */
    private String launchPath;
    /**
     * Static switch for the ClassLoader path update in install(), applying to every instance.
     */
    private static boolean extendLibraryPath = true;
    /**
     * Absolute path of the jar file, filled in by install(); getJarFile depends on it.
     */
    private String jarPath;
    /**
     * Captured once at construction; it decides whether install() visits extraFiles, while the
     * jar-name and launch-path steps read SystemUtils.IS_OS_LINUX directly.
     */
    private final boolean linux;
    /**
     * Computed by the field initializer, which runs before the constructor body; install()
     * compares constants against it to decide whether the config file is written.
     */
    private final String marker = decodeText(c$b$a.e(""),
            c$b$a.e(""));

    /**
     * Resolves platform and logs it together with the operating system name and the Windows and
     * Linux flags, boxed through boxWindows and boxLinux so they can be passed as log arguments.
     */
    public ResourceInstaller() {
        platform = decodeName(c$b$a.e(""));
        LOG.debug(c$b$a.e("")
                , platform);
        LOG.debug(c$b$a.e("")
                , SystemUtils.OS_NAME);
        LOG.debug(c$b$a.e("")
                , boxWindows(SystemUtils.IS_OS_WINDOWS));
        LOG.debug(c$b$a.e("")
                , boxLinux(SystemUtils.IS_OS_LINUX));
        // Stored once so isLinux and the extra-file branch in install() see one stable value.
        linux = SystemUtils.IS_OS_LINUX;
        // Rewrites the static configFileName, so the new value is seen by every instance,
        // including ones built earlier.
        if (b.a_2) {
            configFileName = c$b$a.e("");
        }
    }

    /**
     * Runs the whole installation in one pass. Checked I/O and reflection failures are logged and
     * rethrown as IllegalStateException, and any other Throwable leaves unchanged.
     */
    public final void install() {
        // The outer try lets Throwables rethrown by the wrappers and by the manual writer cleanup
        // leave without a throws clause; sneakyThrow passes them on as they are, including the
        // IllegalStateException raised by the inner catch.
        try {
            // Precondition: setBaseDir must have been called with a non-null directory.
            if (baseDir == null) {
                throw new IllegalStateException(a$d$1.c(""));
            }
            try {
                File destDir;
                // The install directory is a fixed child of baseDir; the boolean result of
                // makeDirectories is not checked.
                makeDirectories(destDir = new File(baseDir, a$d$1.c("")));
                for (String name : names) {
                    File destFile;
                    // createFile is reached only when fileExists reports false, so a repeated
                    // install() does not call createFile again for entries already reported
                    // present.
                    if (!fileExists(destFile = new File(destDir, name))) {
                        createFile(destFile);
                    }
                    // On Linux each entry produces only a log line and extraFiles is not visited.
                    if (linux) {
                        LOG.info(a$d$1.c(""));
                    } else {
                        for (String extraFile : extraFiles) {
                            String res;
                            URL url;
                            // The nested appends run innermost first, so the path is a prefix,
                            // then the entry name, then a separator, then the extra file name.
                            res = toText(appendPart(appendSegment(appendName(new StringBuilder(a$d$1.c("")), name),
                                    a$d$1.c("")), extraFile));
                            // A missing resource is only logged; the loop moves on to the next
                            // extra file.
                            if ((url = findResource(ResourceInstaller.class, res)) == null) {
                                LOG.debug(a$d$1.c(""), res);
                            } else {
                                // The copy target is placed inside destFile, so destFile is
                                // treated as a directory here.
                                File extraFile2 = new File(destFile, extraFile);
                                LOG.debug(a$d$1.c(""), extraFile, destFile);
                                // FileUtils.copyURLToFile creates missing parent directories of
                                // the target and overwrites an existing file.
                                FileUtils.copyURLToFile(url, extraFile2);
                                if (linux && isRegularFile(extraFile2) && endsWithText(extraFile, a$d$1.c(""))) {
                                    Path extraFilePath;
                                    String linkFileName;
                                    Path linkFilePath;
                                    extraFilePath = toPath(extraFile2);
                                    linkFileName = fileNameOf(appendLiteral(appendValue(new StringBuilder(),
                                                    StringUtils.substringBefore(extraFile, a$d$1.c(""))),
                                            a$d$1.c("")));
                                    linkFilePath = resolvePath(new File(destFile, linkFileName));
                                    LOG.debug(describePath(appendPath(new StringBuilder(a$d$1.c("")), linkFilePath)));
                                    deleteIfPresent(linkFilePath);
                                    createLink(linkFilePath,
                                            extraFilePath,
                                            new FileAttribute[0]);
                                }
                            }
                        }
                    }
                }
                LOG.debug(a$d$1.c(""), platform);
                String jarFileName;
                // A null platform takes the same branch as one for which containsText reports
                // true.
                if (platform != null && !containsText(platform, a$d$1.c(""))) {
                    jarFileName = a$d$1.c("");
                } else {
                    jarFileName = a$d$1.c("");
                }
                // Reads SystemUtils.IS_OS_LINUX directly rather than the linux field; both come
                // from the same library constant.
                if (SystemUtils.IS_OS_LINUX) {
                    // On Linux the base name gets a suffix appended and the result is passed
                    // through trimText.
                    jarFileName = trimText(appendSuffix(appendTail(new StringBuilder(), jarFileName), a$d$1.c("")));
                }
                File jarFile = new File(destDir, jarFileName);
                // jarPath is assigned before the library path update and the config step, so
                // getJarFile works from here on even if a later step throws.
                jarPath = absolutePath(jarFile);
                LOG.debug(a$d$1.c(""), jarPath);
                // A repeated install() finds the same path already in the array and leaves it
                // unchanged.
                if (extendLibraryPath) {
                    addToLibraryPath(jarPath);
                }
                File configFile = new File(destDir, a$d$1.c(""));
                LOG.debug(logText(appendKey(new StringBuilder(a$d$1.c("")), marker)));
                // The file is written when equalsText holds, or when matchesText holds and
                // configFile is not a directory; otherwise nothing is written and only a
                // startsWithText match is logged.
                if (!equalsText(a$d$1.c(""), marker)
                        && (isDirectory(configFile) || !matchesText(a$d$1.c(""), marker))) {
                    if (startsWithText(a$d$1.c(""), marker)) {
                        LOG.debug(a$d$1.c(""));
                    }
                } else {
                    // The template receives two arguments in order: launchPath, then the enabled
                    // flag.
                    String template = a$d$1.c("");
                    // When b.c_2 is set, launchPath keeps whatever setLaunchPath stored, which may
                    // still be null.
                    if (!b.c_2) {
                        launchPath = canonicalPath(new File(jarFile,
                                configFileName));
                    }
                    // On Linux this replaces the value computed just above, using pathOf on a
                    // different child of jarFile.
                    if (SystemUtils.IS_OS_LINUX && !b.c_2) {
                        launchPath = pathOf(new File(jarFile,
                                a$d$1.c("")));
                    }
                    // Backslashes become forward slashes; StringUtils.replaceChars returns null
                    // for null input, so a null launchPath stays null here.
                    launchPath = StringUtils.replaceChars(launchPath, '\\', '/');
                    // SystemUtils.JAVA_VERSION_INT gives 180 for a 1.8.0 runtime; for that value
                    // and higher ones launchPath is wrapped between a leading and a trailing
                    // piece.
                    if (SystemUtils.JAVA_VERSION_INT >= 180) {
                        launchPath = normalizeText(appendNormal(appendHeader(new StringBuilder(a$d$1.c("")), launchPath), a$d$1.c("")));
                    }
                    // The arguments go in as one Object array, matching the Object[] parameter of
                    // formatText.
                    String content = formatText(template, new Object[]{launchPath, boxEnabled(enabled)});
                    LOG.debug(a$d$1.c(""), toDisplayText(jarFile));
                    // The writer and the two try blocks below mirror try-with-resources by hand: a
                    // failure while writing is kept as primary, closing is still attempted, and a
                    // failure while closing is attached to primary instead of replacing it.
                    FileWriter fw = new FileWriter(configFile);
                    Throwable primary = null;
                    try {
                        try {
                            // The cast requires writeContent to return a byte array;
                            // IOUtils.write(byte[], Writer, String) decodes those bytes with the
                            // named encoding and writes the characters to fw.
                            IOUtils.write((byte[]) writeContent(content, a$d$1.c("")), fw,
                                    a$d$1.c(""));
                        } catch (Throwable throwable) {
                            // Recorded so the cleanup below knows this is the failure path and
                            // which throwable to keep.
                            primary = throwable;
                            throw throwable;
                        }
                    } catch (Throwable throwable) {
                        // With a primary failure, a throwable from closeStream is passed to
                        // addSuppressed together with primary, and primary is rethrown afterward.
                        if (primary != null) {
                            try {
                                closeStream(fw);
                            } catch (Throwable suppressed) {
                                addSuppressed(primary, suppressed);
                            }
                        } else {
                            closeQuietly(fw);
                        }
                        throw throwable;
                    }
                    // Reached only when writing succeeded; a failure here propagates directly to
                    // the catch blocks below.
                    closeWriter(fw);
                }
            } catch (IOException | ReflectiveOperationException ex) {
                // The cause is logged and wrapped, so callers see an unchecked
                // IllegalStateException; the outer catch then rethrows that exception unchanged.
                LOG.error(a$d$1.c(""), ex);
                throw new IllegalStateException(ex);
            }
        } catch (Throwable t) {
            // sneakyThrow always throws; its RuntimeException return type only lets this line be
            // written as a throw so the compiler sees the path end.
            throw sneakyThrow(t);
        }
    }

    // Appends the path to a static String[] path list of ClassLoader unless it is already there.
    private static void addToLibraryPath(String path) throws ReflectiveOperationException {
        String[] paths;
        Field pathsField;
        // The field is made accessible before it is read or written; passing null as the receiver
        // below requires the field to be static.
        setAccessible(pathsField = getDeclaredField(ClassLoader.class, c$b$a.e("")), true);
        // Returns at the first entry that sameText reports equal, so the same path is never added
        // twice.
        for (String existing : paths = (String[]) getFieldValue(pathsField, null)) {
            if (sameText(existing, path)) {
                return;
            }
        }
        (paths = (String[]) growArray(paths, paths.length + 1))[paths.length - 1] = path;
        // The field now refers to the longer array, so later reads of the field see the added
        // path.
        setFieldValue(pathsField, null, paths);
    }

    /**
     * Must be called before install(); getConfigFile also resolves against this value.
     */
    public final void setBaseDir(File baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Takes effect only when b.c_2 is set; otherwise install() overwrites it before formatting.
     */
    public final void setLaunchPath(String launchPath) {
        this.launchPath = launchPath;
    }

    /**
     * Rebuilds the path from baseDir on each call rather than reading state kept by install(), so
     * it can be called before install(); with a null baseDir, File(File, String) treats the child
     * as the whole path.
     */
    public final File getConfigFile() {
        return new File(new File(baseDir, c$b$a.e("")),
                c$b$a.e(""));
    }

    /**
     * jarPath is null until install() reaches the jar step, and new File(null) throws
     * NullPointerException, so call this only after install().
     */
    public final File getJarFile() {
        return new File(jarPath);
    }

    public final boolean isLinux() {
        return linux;
    }

    // Bootstrap of the call sites: the name is the key, the info string holds the
    // encrypted opcode, owner class, method name and descriptor.
    private static Object jO(Object lookup, Object name, Object type, Object info) {
        MethodHandle handle;
        try {
            // The four 32-bit state words start at zero on every call, so the same name and info
            // always produce the same result.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            // The first eight characters of name become four key words, two characters each; a
            // name shorter than eight characters throws here and ends as BootstrapMethodError.
            int[] keys = new int[4];
            char[] keyChars;
            // name may arrive as a char[] or a String; the failed cast falls through to
            // toCharArray.
            try {
                keyChars = (char[]) name;
            } catch (Exception e) {
                keyChars = ((String) name).toCharArray();
            }
            // The odd-index character goes into the high 16 bits: characters 0x0041 at index 0 and
            // 0x0042 at index 1 give keys[0] = 0x00420041.
            keys[0] = keyChars[1] << 16 | keyChars[0];
            keys[1] = keyChars[3] << 16 | keyChars[2];
            keys[2] = keyChars[5] << 16 | keyChars[4];
            keys[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                // A char[] info is changed in place, while a String is first copied by
                // toCharArray.
                data = (char[]) info;
            } catch (Exception e) {
                data = ((String) info).toCharArray();
            }
            int length = data.length;
            for (int index = 0; index < length; index++) {
                // Every eight characters the state runs 48 more rounds; the words carry over
                // between blocks, so each block depends on all earlier rounds.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        // Each round mixes state0 with state1 and state2 with state3 using shifts,
                        // XOR and the key word picked by round % 4 plus the round number; all
                        // arithmetic wraps at 32 bits.
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keys[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keys[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keys[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keys[round % 4] + round);
                    }
                }
                // Positions 0 to 3 and 4 to 7 of each block use the same four words: even
                // positions XOR with the high 16 bits of state0 or state2, odd positions with the
                // low 16 bits of state1 or state3.
                switch (index % 8) {
                    case 0:
                        data[index] = (char) (state0 >> 16 ^ data[index]);
                        break;
                    case 1:
                        data[index] = (char) (state1 ^ data[index]);
                        break;
                    case 2:
                        data[index] = (char) (state2 >> 16 ^ data[index]);
                        break;
                    case 3:
                        data[index] = (char) (state3 ^ data[index]);
                        break;
                    case 4:
                        data[index] = (char) (state0 >> 16 ^ data[index]);
                        break;
                    case 5:
                        data[index] = (char) (state1 ^ data[index]);
                        break;
                    case 6:
                        data[index] = (char) (state2 >> 16 ^ data[index]);
                        break;
                    case 7:
                        data[index] = (char) (state3 ^ data[index]);
                        break;
                    default:
                        break;
                }
            }
            // After this pass data[0] selects the lookup kind, data[1] is the owner name length n,
            // and the owner name fills data[2] through data[n+1].
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle resolved;
            switch (data[0]) {
                // invokestatic opcode
                case '\u00b8':
                    // data[n+2] holds the method name length m, the name starts at n+3 and the
                    // descriptor fills the rest from n+m+3; with n = 5 and m = 4 the name is
                    // data[8..11] and the descriptor starts at 12. Descriptor types load through
                    // this class's loader.
                    resolved = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), ResourceInstaller.class.getClassLoader()));
                    break;
                default:
                    // Any other selector value is treated as a virtual method, so the receiver
                    // becomes the first parameter of the resolved handle.
                    resolved = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), ResourceInstaller.class.getClassLoader()));
                    break;
            }
            // asType adapts the resolved handle to the requested call-site type, casting or boxing
            // as needed, so wrappers declared with Object parameters still fit.
            handle = resolved.asType((MethodType) type);
        } catch (Exception e) {
            // Any Exception, including failed lookups and out-of-range lengths, becomes a
            // BootstrapMethodError without a cause; Errors pass through unchanged.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes the target, so each slot resolves exactly one method.
        return new ConstantCallSite(handle);
    }

    /**
     * Rethrows any Throwable without wrapping; the cast to T is unchecked and erased, so checked
     * exceptions escape without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;// Just throw, don't handle
    }

    /**
     * Like every wrapper below, it links its call site on first use through bootstrapHandle,
     * caches it in its own CallLinkage slot (slot 0 here) and calls the target with invokeExact. A
     * LinkageError while linking is cached too, so later calls rethrow it instead of retrying.
     */
    private static String decodeText(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(0)) == null) {
            try {
                linkage = CallLinkage.keep(0,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call shape, two Object arguments with a String result taken
            // from the cast, to equal stringFromTwoObjects exactly; changing the parameters or the
            // cast without that MethodType makes the call fail.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            // Whatever the target threw is rethrown unwrapped by CallLinkage.pass.
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 1 holds the bootstrap handle shared by all wrappers; if it holds a failure, get()
     * throws that LinkageError and each wrapper's catch caches it in the wrapper's own slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(1)) == null) {
            try {
                // Looks up a static method of this class with the four-Object-to-Object shape from
                // bootstrapType, the same shape jO declares.
                linkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(ResourceInstaller.class,
                        "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures become the matching LinkageError through
                // CallLinkage.failure, so they fit the cache.
                linkage = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Four Object parameters in the order CallLinkage.site passes them: lookup, name, type, info.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * Type used by slot 0: two Object arguments and a String result.
     */
    private static MethodType stringFromTwoObjects() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 2, typed by stringFromObject; called from the constructor to obtain platform.
     */
    private static String decodeName(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(2)) == null) {
            try {
                linkage = CallLinkage.keep(2,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(2, null, e);
            }
        }
        try {
            // The single Object argument and the String cast must stay in step with
            // stringFromObject.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Shared by every one-argument wrapper that returns a String.
     */
    private static MethodType stringFromObject() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 3; the primitive argument matches the boolean parameter of boxedFromBoolean, and the
     * Boolean result is used only as a log argument.
     */
    private static Boolean boxWindows(boolean arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(3)) == null) {
            try {
                linkage = CallLinkage.keep(3,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedFromBoolean(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(3, null, e);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Boolean.TYPE is the primitive boolean class, so callers pass an unboxed value and get a
     * Boolean object back.
     */
    private static MethodType boxedFromBoolean() {
        return MethodType.methodType(Boolean.class, new Class<?>[]{Boolean.TYPE});
    }

    /**
     * Slot 4; it has the same type as boxWindows but its own cell, so it links its own call site.
     */
    private static Boolean boxLinux(boolean arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(4)) == null) {
            try {
                linkage = CallLinkage.keep(4,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedFromBoolean(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(4, null, e);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 5, booleanFromObject; install() does not use its result.
     */
    private static boolean makeDirectories(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(5)) == null) {
            try {
                linkage = CallLinkage.keep(5,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(5, null, e);
            }
        }
        try {
            // The cast to primitive boolean, not Boolean, is what makes the call shape match
            // booleanFromObject.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Shared by the one-argument wrappers whose result is a primitive boolean.
     */
    private static MethodType booleanFromObject() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 6, booleanFromObject; its result decides whether install() calls createFile.
     */
    private static boolean fileExists(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(6)) == null) {
            try {
                linkage = CallLinkage.keep(6,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(6, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 7, booleanFromObject; install() does not use its result.
     */
    private static boolean createFile(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(7)) == null) {
            try {
                linkage = CallLinkage.keep(7,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(7, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 8, stringFromObject; turns the finished builder into the resource path used by
     * install().
     */
    private static String toText(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(8)) == null) {
            try {
                linkage = CallLinkage.keep(8,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 9; it takes the builder and a value and returns a StringBuilder, so install() can nest
     * it with the other append wrappers.
     */
    private static StringBuilder appendPart(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(9)) == null) {
            try {
                linkage = CallLinkage.keep(9,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(9, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Shared by all append wrappers: two Object arguments and a StringBuilder result.
     */
    private static MethodType builderFromTwoObjects() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 10, builderFromTwoObjects; the middle call in the resource path chain.
     */
    private static StringBuilder appendSegment(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(10)) == null) {
            try {
                linkage = CallLinkage.keep(10,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(10, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 11, builderFromTwoObjects; the innermost call in the resource path chain, applied to
     * the fresh builder.
     */
    private static StringBuilder appendName(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(11)) == null) {
            try {
                linkage = CallLinkage.keep(11,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(11, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 12, urlFromTwoObjects; install() treats a null result as a missing resource.
     */
    private static URL findResource(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(12)) == null) {
            try {
                linkage = CallLinkage.keep(12,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", urlFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(12, null, e);
            }
        }
        try {
            return (URL) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Two Object arguments and a URL result.
     */
    private static MethodType urlFromTwoObjects() {
        return MethodType.methodType(URL.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 13, booleanFromObject.
     */
    private static boolean isRegularFile(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(13)) == null) {
            try {
                linkage = CallLinkage.keep(13,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(13, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 14, booleanFromTwoObjects.
     */
    private static boolean endsWithText(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(14)) == null) {
            try {
                linkage = CallLinkage.keep(14,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(14, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Shared by the two-argument tests that return a primitive boolean.
     */
    private static MethodType booleanFromTwoObjects() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 15, pathFromObject.
     */
    private static Path toPath(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(15)) == null) {
            try {
                linkage = CallLinkage.keep(15,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(15, null, e);
            }
        }
        try {
            return (Path) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * One Object argument and a Path result, shared with resolvePath.
     */
    private static MethodType pathFromObject() {
        return MethodType.methodType(Path.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 16, stringFromObject.
     */
    private static String fileNameOf(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(16)) == null) {
            try {
                linkage = CallLinkage.keep(16,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 17, builderFromTwoObjects.
     */
    private static StringBuilder appendLiteral(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(17)) == null) {
            try {
                linkage = CallLinkage.keep(17,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(17, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 18, builderFromTwoObjects.
     */
    private static StringBuilder appendValue(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(18)) == null) {
            try {
                linkage = CallLinkage.keep(18,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(18, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 19, pathFromObject; a separate cell from toPath, so it links its own call site.
     */
    private static Path resolvePath(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(19)) == null) {
            try {
                linkage = CallLinkage.keep(19,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(19, null, e);
            }
        }
        try {
            return (Path) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 20, stringFromObject.
     */
    private static String describePath(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(20)) == null) {
            try {
                linkage = CallLinkage.keep(20,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(20, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 21, builderFromTwoObjects.
     */
    private static StringBuilder appendPath(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(21)) == null) {
            try {
                linkage = CallLinkage.keep(21,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(21, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 22, booleanFromObject.
     */
    private static boolean deleteIfPresent(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(22)) == null) {
            try {
                linkage = CallLinkage.keep(22,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(22, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 23; its third parameter is a FileAttribute array, and install() passes an empty one.
     */
    private static Path createLink(Object arg0, Object arg1, FileAttribute[] arg2) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(23)) == null) {
            try {
                linkage = CallLinkage.keep(23,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathFromTwoObjectsAndAttributes(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(23, null, e);
            }
        }
        try {
            return (Path) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * The FileAttribute[] parameter is typed exactly, so callers must pass an array of that type
     * rather than Object.
     */
    private static MethodType pathFromTwoObjectsAndAttributes() {
        return MethodType.methodType(Path.class, new Class<?>[]{Object.class, Object.class, FileAttribute[].class});
    }

    /**
     * Slot 24, booleanFromTwoObjects; install() passes platform as the first argument only after
     * checking it is not null.
     */
    private static boolean containsText(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(24)) == null) {
            try {
                linkage = CallLinkage.keep(24,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(24, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 25, stringFromObject; applied to the Linux jar name builder.
     */
    private static String trimText(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(25)) == null) {
            try {
                linkage = CallLinkage.keep(25,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(25, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 26, builderFromTwoObjects; the outer append of the Linux jar name.
     */
    private static StringBuilder appendSuffix(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(26)) == null) {
            try {
                linkage = CallLinkage.keep(26,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(26, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 27, builderFromTwoObjects; the inner append of the Linux jar name, applied to an empty
     * builder.
     */
    private static StringBuilder appendTail(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(27)) == null) {
            try {
                linkage = CallLinkage.keep(27,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(27, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 28, stringFromObject; its result becomes jarPath.
     */
    private static String absolutePath(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(28)) == null) {
            try {
                linkage = CallLinkage.keep(28,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(28, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 29, stringFromObject; produces the text logged before the config decision.
     */
    private static String logText(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(29)) == null) {
            try {
                linkage = CallLinkage.keep(29,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(29, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 30, builderFromTwoObjects; adds marker to the log builder.
     */
    private static StringBuilder appendKey(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(30)) == null) {
            try {
                linkage = CallLinkage.keep(30,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(30, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 31, booleanFromTwoObjects; a true result alone makes install() write the config file.
     */
    private static boolean equalsText(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(31)) == null) {
            try {
                linkage = CallLinkage.keep(31,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(31, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 32, booleanFromObject; a true result blocks the matchesText path to writing the config
     * file.
     */
    private static boolean isDirectory(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(32)) == null) {
            try {
                linkage = CallLinkage.keep(32,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(32, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 33, booleanFromTwoObjects; counts only when the config file is not reported as a
     * directory.
     */
    private static boolean matchesText(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(33)) == null) {
            try {
                linkage = CallLinkage.keep(33,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(33, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 34, booleanFromTwoObjects; used only to decide whether the skipped case is logged.
     */
    private static boolean startsWithText(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(34)) == null) {
            try {
                linkage = CallLinkage.keep(34,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(34, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 35, stringFromObject; gives launchPath when b.c_2 is not set.
     */
    private static String canonicalPath(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(35)) == null) {
            try {
                linkage = CallLinkage.keep(35,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(35, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 36, stringFromObject; gives launchPath on Linux, replacing the canonicalPath result.
     */
    private static String pathOf(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(36)) == null) {
            try {
                linkage = CallLinkage.keep(36,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(36, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 37, stringFromObject; turns the wrapped launch path builder back into a String.
     */
    private static String normalizeText(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(37)) == null) {
            try {
                linkage = CallLinkage.keep(37,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(37, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 38, builderFromTwoObjects; adds the trailing piece.
     */
    private static StringBuilder appendNormal(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(38)) == null) {
            try {
                linkage = CallLinkage.keep(38,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(38, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 39, builderFromTwoObjects; adds launchPath after the leading piece.
     */
    private static StringBuilder appendHeader(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(39)) == null) {
            try {
                linkage = CallLinkage.keep(39,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(39, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 40; the second parameter is declared Object[], so the array from install() is passed as
     * one argument and not spread.
     */
    private static String formatText(Object arg0, Object[] arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(40)) == null) {
            try {
                linkage = CallLinkage.keep(40,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectAndArray(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(40, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * A String result from an Object and an Object array.
     */
    private static MethodType stringFromObjectAndArray() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class, Object[].class});
    }

    /**
     * Slot 41, boxedFromBoolean; boxes the static enabled flag for the format arguments.
     */
    private static Boolean boxEnabled(boolean arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(41)) == null) {
            try {
                linkage = CallLinkage.keep(41,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedFromBoolean(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(41, null, e);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 42, stringFromObject; gives the jar file text for the log line.
     */
    private static String toDisplayText(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(42)) == null) {
            try {
                linkage = CallLinkage.keep(42,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(42, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 43; declared to return Object, and install() casts the result to byte[] after the exact
     * call.
     */
    private static Object writeContent(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(43)) == null) {
            try {
                linkage = CallLinkage.keep(43,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(43, null, e);
            }
        }
        try {
            // Without a cast the call shape returns Object, which is what objectFromTwoObjects
            // declares.
            return ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Shared by writeContent and getFieldValue.
     */
    private static MethodType objectFromTwoObjects() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 44; invokeExact called as a statement gets a void return type, matching voidFromObject.
     */
    private static void closeStream(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(44)) == null) {
            try {
                linkage = CallLinkage.keep(44,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(44, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Shared by the three one-argument wrappers that return nothing.
     */
    private static MethodType voidFromObject() {
        return MethodType.methodType(void.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 45, voidFromTwoObjects; install() passes the primary throwable first and the one from
     * closeStream second.
     */
    private static void addSuppressed(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(45)) == null) {
            try {
                linkage = CallLinkage.keep(45,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(45, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Two Object arguments and no result.
     */
    private static MethodType voidFromTwoObjects() {
        return MethodType.methodType(void.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 46, voidFromObject.
     */
    private static void closeQuietly(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(46)) == null) {
            try {
                linkage = CallLinkage.keep(46,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(46, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 47, voidFromObject; called only after a successful write.
     */
    private static void closeWriter(Object arg0) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(47)) == null) {
            try {
                linkage = CallLinkage.keep(47,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(47, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 48; the primitive boolean argument matches Boolean.TYPE in voidFromObjectAndBoolean.
     */
    private static void setAccessible(Object arg0, boolean arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(48)) == null) {
            try {
                linkage = CallLinkage.keep(48,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectAndBoolean(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(48, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * An Object and a primitive boolean, no result.
     */
    private static MethodType voidFromObjectAndBoolean() {
        return MethodType.methodType(void.class, new Class<?>[]{Object.class, Boolean.TYPE});
    }

    /**
     * Slot 49, fieldFromTwoObjects; addToLibraryPath passes ClassLoader.class first.
     */
    private static Field getDeclaredField(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(49)) == null) {
            try {
                linkage = CallLinkage.keep(49,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(49, null, e);
            }
        }
        try {
            return (Field) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Two Object arguments and a Field result.
     */
    private static MethodType fieldFromTwoObjects() {
        return MethodType.methodType(Field.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 50, objectFromTwoObjects; addToLibraryPath passes the Field and a null receiver and
     * casts the result to String[].
     */
    private static Object getFieldValue(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(50)) == null) {
            try {
                linkage = CallLinkage.keep(50,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(50, null, e);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 51, booleanFromTwoObjects; decides whether a path entry counts as already present.
     */
    private static boolean sameText(Object arg0, Object arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(51)) == null) {
            try {
                linkage = CallLinkage.keep(51,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromTwoObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(51, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Slot 52; an Object[] plus a primitive int, matching objectFromArrayAndInt exactly.
     */
    private static Object growArray(Object[] arg0, int arg1) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(52)) == null) {
            try {
                linkage = CallLinkage.keep(52,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectFromArrayAndInt(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(52, null, e);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * The int parameter is primitive, so the caller's int expression must not be boxed.
     */
    private static MethodType objectFromArrayAndInt() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object[].class, Integer.TYPE});
    }

    /**
     * Slot 53, the last index; the cell array has exactly 54 entries, so another wrapper needs a
     * larger array and a new index.
     */
    private static void setFieldValue(Object arg0, Object arg1, Object arg2) {
        CallLinkage linkage;
        if ((linkage = CallLinkage.cells.get(53)) == null) {
            try {
                linkage = CallLinkage.keep(53,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromThreeObjects(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(53, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Three Object arguments and no result, matching the Field, receiver and new value passed by
     * addToLibraryPath.
     */
    private static MethodType voidFromThreeObjects() {
        return MethodType.methodType(void.class, new Class<?>[]{Object.class, Object.class, Object.class});
    }

    /**
     * Immutable holder for either one linked value or the LinkageError that prevented linking,
     * stored in a fixed array of lazily filled slots.
     */
    private static final class CallLinkage {
        /**
         * Index 1 holds the bootstrap handle and every other index belongs to exactly one wrapper;
         * sharing an index would hand one wrapper another's call site.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(54);

        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot and the slot is read back afterward, so
         * threads that link at the same time all use the first value stored.
         */
        static CallLinkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallLinkage(value, error));
            return cells.get(i);
        }

        /**
         * A cached failure is rethrown on every call, so a slot that failed once never retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * constants arrive in the order lookup, name, type, info, which is the order the bootstrap
         * handle expects.
         */
        static Object site(
                MethodHandle bootstrap,
                Object... constants) {
            try {
                Object site;
                // A bootstrap that returns anything other than a CallSite is rejected.
                if (!((site = bootstrap.invokeWithArguments(constants)) instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // constants[2] is the requested MethodType; the target must equal it exactly
                // because the wrappers call invokeExact.
                if (!((CallSite) site).getTarget().type().equals(constants[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                // Errors such as a BootstrapMethodError from the bootstrap pass through unchanged;
                // other throwables, including the two exceptions above, are wrapped below.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(
                MethodHandle bootstrap,
                Object... constants) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) constants[2]).invoke(bootstrap.invokeWithArguments(constants));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise the exception type picks the error
         * class, defaulting to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error;
            error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the original cause when present, else the exception itself, so the
            // lookup failure stays visible in the chain.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same rethrow as sneakyThrow; every wrapper uses it so Throwables from invokeExact leave
         * the wrapper unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;// Just throw, don't handle it
        }
    }
}
