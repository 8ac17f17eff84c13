package es.zensavia.transport.util;

import java.io.StringWriter;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Certificate helpers: id, text, and the choice of the token's alias.
 */
public final class a {

    private a() {
    }

    /**
     * Id of the certificate: its subject name in the given X.500 form (RFC1779, RFC2253 or CANONICAL).
     */
    public static String a(X509Certificate certificate, String form) {
        return certificate.getSubjectX500Principal().getName(form);
    }

    /**
     * Text of the certificate in Base64, inside an XML document "certificate" if doc is true.
     */
    public static String a(X509Certificate certificate, boolean doc) throws ParserConfigurationException, TransformerException {
        String text;
        try {
            text = Base64.getMimeEncoder().encodeToString(certificate.getEncoded());
        } catch (CertificateEncodingException ex) {
            throw new TransformerException(ex);
        }
        if (!doc) {
            return text;
        }
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(document.createElement("certificate")).setTextContent(text);
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * Aliases whose certificate is valid now and may sign (digitalSignature), in their order.
     */
    public static String[] b(String[] aliases, X509Certificate[] certificates) {
        List<String> usable = new ArrayList<>();
        for (int n = 0; n < aliases.length; n++) {
            X509Certificate certificate = certificates[n];
            if (certificate == null) {
                continue;
            }
            try {
                certificate.checkValidity();
            } catch (CertificateException ex) {
                continue;
            }
            boolean[] keyUsage = certificate.getKeyUsage();
            if (keyUsage == null || keyUsage[0]) {
                usable.add(aliases[n]);
            }
        }
        return usable.toArray(new String[0]);
    }

    /**
     * The alias whose certificate expires last, or null if there is none.
     */
    public static String a(String[] aliases, X509Certificate[] certificates) {
        String selected = null;
        X509Certificate latest = null;
        for (int n = 0; n < aliases.length; n++) {
            if (certificates[n] != null && (latest == null || certificates[n].getNotAfter().after(latest.getNotAfter()))) {
                latest = certificates[n];
                selected = aliases[n];
            }
        }
        return selected;
    }
}
