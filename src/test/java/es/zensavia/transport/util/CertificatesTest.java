/*
 * Builds real EC certificates with the JDK's keytool into one PKCS#12 store in a temporary
 * directory, then checks the certificate helpers in util.a against them. The checks cover keeping
 * the aliases that are valid now and may sign, picking the alias that expires last, the subject id
 * in two forms, and the Base64 text alone or wrapped in a certificate document. It also checks
 * that i hands out one shared status.
 */
package es.zensavia.transport.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class CertificatesTest {

    @TempDir
    static Path dir;

    static X509Certificate signing;
    static X509Certificate longer;
    static X509Certificate expired;
    static X509Certificate nonRepudiation;

    @BeforeAll
    static void generate() throws Exception {
        signing = generate("signing", "-validity", "30", "-ext", "KeyUsage=digitalSignature");
        longer = generate("longer", "-validity", "60");
        // Starting two days back with one day of validity puts the end a day in the past, so
        // checkValidity throws for this certificate.
        expired = generate("expired", "-startdate", "-2d", "-validity", "1", "-ext", "KeyUsage=digitalSignature");
        // The key usage lacks digitalSignature, so keyUsage[0] is false and the filter drops this
        // alias even though it is valid for 90 days.
        nonRepudiation = generate("nonrepudiation", "-validity", "90", "-ext", "KeyUsage=nonRepudiation");
    }

    private static X509Certificate generate(String alias, String... options) throws Exception {
        // Every call adds a key pair to the same store file, so all four aliases share one store
        // and password.
        Path store = dir.resolve("token.p12");
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storepass", "secret", "-keyalg", "EC",
                "-alias", alias, "-dname", "CN=" + alias + ",O=Zensavia"));
        Collections.addAll(command, options);
        // A nonzero keytool exit fails the setup here, before the store is read.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return (X509Certificate) KeyStore.getInstance(store.toFile(), "secret".toCharArray()).getCertificate(alias);
    }

    @Test
    void keepsOnlyAliasesValidNowThatMaySign() {
        String[] aliases = { "signing", "missing", "expired", "nonrepudiation", "longer" };
        X509Certificate[] certificates = { signing, null, expired, nonRepudiation, longer };
        // "missing" has a null certificate and is skipped, and the result keeps the order of the
        // input.
        assertArrayEquals(new String[] { "signing", "longer" }, a.b(aliases, certificates));
    }

    @Test
    void selectsTheAliasThatExpiresLastOrNull() {
        // With 30, 60 and 1 days of validity, "longer" ends last; the expired certificate still
        // takes part, since only end dates are compared.
        assertEquals("longer", a.a(new String[] { "signing", "longer", "expired" },
                new X509Certificate[] { signing, longer, expired }));
        // Empty arrays never enter the loop, so the initial null is returned.
        assertNull(a.a(new String[0], new X509Certificate[0]));
    }

    @Test
    void idIsTheSubjectInTheGivenForm() {
        assertEquals("CN=signing,O=Zensavia", a.a(signing, X500Principal.RFC2253));
        // The CANONICAL form lowercases the names.
        assertEquals("cn=signing,o=zensavia", a.a(signing, X500Principal.CANONICAL));
    }

    @Test
    void textIsTheEncodedCertificateAloneOrInADocument() throws Exception {
        assertArrayEquals(signing.getEncoded(), Base64.getMimeDecoder().decode(a.a(signing, false)));
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(a.a(signing, true).getBytes("UTF-8"))).getDocumentElement();
        assertEquals("certificate", root.getTagName());
        assertArrayEquals(signing.getEncoded(), Base64.getMimeDecoder().decode(root.getTextContent()));
    }

    @Test
    void statusIsSharedAcrossCallers() {
        i.a().a(true);
        assertTrue(i.a().b());
        i.a().a(false);
        assertFalse(i.a().b());
        // The status is one object for the whole JVM, so a test that sets it affects every later
        // reader.
        assertSame(i.a(), i.a());
    }
}
