/*
 * Reads the Android key attestation extension (OID 1.3.6.1.4.1.11129.2.1.17) from an X.509
 * certificate in two ways. parseAttestationJson scans the raw extension bytes for a brace-bounded
 * span and parses that span as JSON. extractAttestationOctets decodes the extension as DER:
 * readAttestationSequence unwraps the outer OCTET STRING into a SEQUENCE, and the method returns
 * the bytes of that sequence's element at index 4. Every failure message is built by
 * ErrorFormatter with code -2104.
 */
package com.bytedance.badger.devicefp1;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.json.JSONException;
import org.json.JSONObject;

public class AttestationUtils {

    /**
     * Returns the JSON object embedded in the extension's raw bytes; it does no ASN.1 decoding, so
     * it depends only on where the brace bytes fall.
     */
    public static JSONObject parseAttestationJson(X509Certificate cert) throws JSONException {
        try {
            byte[] value;
            if (cert == null)  {
                String msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, "attestation certificate is null");
                throw new Exception(msg);
            }

            String extensionOID = "1.3.6.1.4.1.11129.2.1.17";
            byte[] data = cert.getExtensionValue(extensionOID);
            if ((data == null) || (data.length == 0)) {
                String msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, "Couldn't find the keystore attestation extension data, oid=" + extensionOID);
                throw new Exception(msg);
            }

            int braceLeftIndex = 0;
            int braceRightIndex = 0;
            char leftData = '{';
            byte[] bytesLeft = String.valueOf(leftData).getBytes();
            char rightData = '}';
            byte[] bytesRight = String.valueOf(rightData).getBytes();
            // Each match overwrites the stored index, so the loop ends holding the last '{' and
            // the last '}' in the data. Bytes that are neither brace are skipped.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == bytesLeft[0]) {
                    braceLeftIndex = i;
                } else if (data[i] == bytesRight[0]) {
                    braceRightIndex = i;
                }
            }

            // An index of 0 is rejected too, so the '{' must have at least one byte before it.
            // This also covers the case where no brace is found, since both indexes then stay 0.
            if (braceLeftIndex <= 0 || braceLeftIndex >= braceRightIndex) {
                String msg = "Couldn't find json payload in attestation extension, extensionLength=" + data.length;
                msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg);
                throw new Exception(msg);
            }

            byte prefixData = data[braceLeftIndex - 1];

            // Both ends are inclusive: with '{' at 10 and '}' at 25, 16 bytes are copied, braces
            // included.
            value = new byte[braceRightIndex - braceLeftIndex + 1];
            System.arraycopy(data, braceLeftIndex, value, 0, value.length);

            // Decoded with the platform default charset.
            String jsonStr = new String(value);
            return new JSONObject(jsonStr);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * getExtensionValue yields the DER OCTET STRING that wraps the extension value, so
     * readAttestationSequence unwraps two layers before the fields can be read.
     */
    static public byte[] extractAttestationOctets(X509Certificate cert) throws CertificateParsingException {
        if (cert == null) {
            String msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, "x509 certificate is null");
            throw new CertificateParsingException(msg);
        }

        String extensionOID = "1.3.6.1.4.1.11129.2.1.17";
        byte[] data = cert.getExtensionValue(extensionOID);
        if ((data == null) || (data.length == 0)) {
            String msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, "Did not find extension with OID " + extensionOID);
            throw new CertificateParsingException(msg);
        }

        try (ASN1InputStream asn1InputStream = new ASN1InputStream(data)) {
            ASN1Sequence sequence = readAttestationSequence(asn1InputStream);
            // In the key attestation layout, the element at index 4 is the attestation challenge;
            // its bytes are what callers parse as JSON.
            ASN1Encodable target = sequence.getObjectAt(4);

            // Only a DEROctetString is accepted; any other encodable type, or a null element,
            // falls through to the exception below.
            if (target != null && target instanceof DEROctetString) {
                return ((ASN1OctetString) target).getOctets();
            }

            String msg = "Expected DEROctetString, found " + (target == null ? "null" : target.getClass().getName());
            msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg);
            throw new CertificateParsingException(msg);
        } catch (IOException e) {
            String msg = "Failed to parse SEQUENCE, cause=" + e.getClass().getName() + " " + e.getMessage();
            msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg);
            throw new CertificateParsingException(msg, e);
        }
    }

    /**
     * Reads one object from the stream and expects an OCTET STRING, then decodes that string's
     * contents as a fresh stream and expects a SEQUENCE. Only the first object of each stream is
     * read, so any trailing data is ignored. The caller owns and closes the outer stream.
     */
    public static ASN1Sequence readAttestationSequence(final ASN1InputStream stream) throws IOException, CertificateParsingException {
        ASN1OctetString wrapper;
        ASN1Primitive primitive = stream.readObject();
        if ((primitive instanceof ASN1OctetString)) {
            wrapper = (ASN1OctetString) primitive;
        } else {
            String msg = "Expected octet stream, found " + (primitive == null ? "null" : primitive.getClass().getName());
            msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg);
            throw new CertificateParsingException(msg);
        }


        try (ASN1InputStream stream2 = new ASN1InputStream(wrapper.getOctets())) {
            Object object = stream2.readObject();
            if ((object instanceof ASN1Sequence)) {
                return (ASN1Sequence) object;
            }

            String msg = "Expected sequence, found " + (object == null ? "null" : object.getClass().getName());
            msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg);
            throw new CertificateParsingException(msg);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
