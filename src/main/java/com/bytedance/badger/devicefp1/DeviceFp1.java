/*
 * Fetches a device identifier through one of two routes: a bound Binder service, or a KeyStore
 * security provider. initialize binds to the service with DeviceFpServiceConnection and stores the
 * completion callback. getDeviceIdByAsk uses the static service field directly, so a connected
 * service must already be set. The provider route first installs a provider class by reflection
 * (providerSetup), then finds a matching Security provider and records its name
 * (isSupportProvider). It then creates or reuses a keystore entry and reads the identifier from
 * its attestation certificate or from its encoded key. Several payloads share one layout: a 4-byte
 * little-endian length, then that many bytes of JSON.
 */
package com.bytedance.badger.devicefp1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.bytedance.badger.BadgerCore;
import com.bytedance.badger.BadgerLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide the deviceId1 APIs, it depends on deviceId1 service.
 */
public class DeviceFp1 {
    /**
     * Holds the result of the last bindService call. Nothing here resets it to false after a
     * successful bind.
     */
    static volatile boolean bound = false;
    /**
     * Replaced on every initialize call. ReadyCallbackRunnable reads it only when it runs, so it
     * always invokes the most recently stored callback.
     */
    public static FpCompletionCallback callback;
    public static ServiceConnection serviceConnection = new DeviceFpServiceConnection();

    /**
     * getDeviceIdByAsk calls this without a null check.
     */
    public volatile static IDeviceFp1Service service = null;

    /**
     * Set in providerSetup's finally block, so isSupportProvider does not retry a failed
     * installation.
     */
    public static boolean providerSetupDone = false;
    /**
     * Set only when isSupportProvider finds a match. The keystore methods pass it to
     * KeyStore.getInstance and KeyPairGenerator.getInstance.
     */
    public static String providerName;

    /**
     * initialize the fingerprint service.
     *
     * @param context  your current active context.
     * @param callback callback function object, it will be called after service was ready.
     * @return true, the initialization request was sent, callback will be performed, otherwise you can't get device id.
     */
    public static boolean initialize(Context context, FpCompletionCallback callback) {
        // The callback is stored before the bound check, so a repeat call replaces it even when no
        // new bind is made.
        DeviceFp1.callback = callback;

        // When already bound and connected, completion is reported at once on the calling thread
        // instead of waiting for the connection callback.
        if (bound) {
            // While bound but not yet connected (service still null), nothing is called here.
            // Completion is then left to the connection, which runs the callback stored just
            // above.
            if (DeviceFp1.callback != null && service != null) {
                BadgerLog.debug("DeviceFp1", "已经初始化，直接返回," + Thread.currentThread().getName());
                DeviceFp1.callback.onCompleted();
            }

            return true;
        }

        Intent intent = new Intent();
        intent.setAction(BadgerCore.Companion.getObfString(8637716764762599524L));
        intent.setPackage(getServicePackage());
        // The action, the package and an explicit component are all set, so the bind targets
        // exactly one service class.
        intent.setComponent(new ComponentName(getServicePackage(), BadgerCore.Companion.getObfString(1098299434064196782L)));
        // A failed bind leaves bound false, so the next initialize call tries to bind again.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        return bound;
    }

    /**
     * check if deviceId1 service is supported in device, if false, to get deviceId, you have to ask permission.
     *
     * @param context your current active context.
     * @return true, service is supported.
     */
    public static boolean isServiceAvailable(Context context) {
        // Returns true when at least one service matches the explicit component; no action is set
        // on this query.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getServicePackage(), BadgerCore.Companion.getObfString(1098299434064196782L)));
        List<ResolveInfo> result = pm.queryIntentServices(intent, 0);
        return !result.isEmpty();
    }

    /**
     * check whether service supported by Android provider mechanism
     *
     * @return true, provider type was found
     */
    public static boolean isSupportProvider() {
        // Installs the provider lazily, once, before the provider list is read.
        if (!providerSetupDone) {
            providerSetup();
        }

        Provider[] providers = Security.getProviders();
        if (providers == null) {
            BadgerLog.error("DeviceFp1", "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2000, "no provider supported, providers=null"));
            return false;
        }

        for (Provider p : providers) {
            String name = p.getName();
            // The first provider whose name has the fixed prefix wins, in the order
            // Security.getProviders returns them. On a miss, providerName keeps its previous
            // value.
            if (name != null && name.startsWith(BadgerCore.Companion.getObfString(3827240296070971610L))) {
                BadgerLog.info("DeviceFp1", "dfp1: found provider:" + name);
                DeviceFp1.providerName = name;
                return true;
            }
        }

        String msg = "provider not found, providerCount=" + providers.length;
        BadgerLog.info("DeviceFp1", "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2000, msg));
        return false;
    }

    /**
     * install device_fp provider
     */
    public static void providerSetup() {
        String msg;
        try {
            // Loads the provider class by name and calls a public no-argument method on it with a
            // null receiver, so that method must be static. The four listed exceptions are only
            // logged, so callers learn of a failure only through isSupportProvider finding no
            // provider.
            Class DeviceFp1ProviderClass = Class.forName(BadgerCore.Companion.getObfString(1347690093611985096L));
            BadgerLog.info("DeviceFp1", "dfp1 provider: " + DeviceFp1ProviderClass);
            Method install = DeviceFp1ProviderClass.getMethod(BadgerCore.Companion.getObfString(5338378931802593573L));
            install.setAccessible(true);
            install.invoke(null);
        } catch (ClassNotFoundException ce) {
            msg = "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2000, "no DeviceFp1Provider found, class=" + BadgerCore.Companion.getObfString(1347690093611985096L));
            BadgerLog.info("DeviceFp1", msg);
        } catch (NoSuchMethodException e) {
            msg = "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2202, "provider install function not found, cause=" + e.getMessage());
            BadgerLog.info("DeviceFp1", msg);
        } catch (IllegalAccessException e) {
            msg = "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2202, "provider install cannot access, cause=" + e.getMessage());
            BadgerLog.info("DeviceFp1", msg);
        } catch (InvocationTargetException e) {
            msg = "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2202, "provider install invocation failed, cause=" + e.getTargetException());
            BadgerLog.info("DeviceFp1", msg);
        } finally {
            providerSetupDone = true;
        }
    }

    /**
     * get deviceFp id by ask mechanism
     *
     * @return deviceId1 if succeed
     */
    public static String getDeviceIdByAsk() throws RemoteException, CertificateException, JSONException {
        // The same uid, 0, is sent with all three service calls.
        int uid = 0;
        if (!service.hasAskAlready(uid)) {
            // A generate request is sent only when the service reports no earlier request. Its int
            // result is not checked; the fetch below decides success.
            service.generateAppSecureKey(uid);
        }

        DeviceId1ExportResult result = service.getAppSecureKey(uid);

        if (result != null && result.resultCode == 0) {

            byte[] payload = result.exportData;
            if (payload == null) {
                String msg = "GetDeviceIdByAsk exportData is null, resultCode=" + result.resultCode + ", uid=" + uid;
                BadgerLog.error("DeviceFp1", "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2103, msg));
                return "";
            }
            byte[] lengthArray = new byte[4];
            // The first 4 bytes give the JSON length in little-endian order. For example, 10 00 00
            // 00 means 16.
            System.arraycopy(payload, 0, lengthArray, 0, 4);
            int rawLength = readLengthPrefix(lengthArray);
            byte[] raw = new byte[rawLength];
            // This check runs before the copy below, so the copy never reads past the payload. A
            // payload with a 16-byte length needs at least 20 bytes in total.
            if (payload.length < rawLength + 4) {
                String msg = "GetDeviceIdByAsk length invalid, originLength=" + payload.length + ", rawLength=" + rawLength;
                BadgerLog.error("DeviceFp1", "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg));
                return "";
            }
            System.arraycopy(payload, 4, raw, 0, rawLength);
            JSONObject resultObj = new JSONObject(new String(raw));

            // When the first marker key is present, the identifier is returned directly. It is
            // read under the key that every route in this class uses for its result.
            if (resultObj.has(BadgerCore.Companion.getObfString(4136007102183325729L))) {
                return resultObj.getString(BadgerCore.Companion.getObfString(6395499890858249777L));
            }

            String deviceIdInfo = "";
            // Otherwise, the first string in the certificate array is parsed as an X.509
            // certificate. Its attestation octets hold a second JSON object that carries the
            // identifier.
            if (resultObj.has(BadgerCore.Companion.getObfString(7315195597440700677L))) {
                deviceIdInfo = resultObj.getJSONArray(BadgerCore.Companion.getObfString(7315195597440700677L)).getString(0);
            }

            if (deviceIdInfo == null) {
                return "";
            }

            CertificateFactory certificateFactory = CertificateFactory.getInstance(BadgerCore.Companion.getObfString(2987430428932321074L));
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(
                    new ByteArrayInputStream(deviceIdInfo.getBytes())
            );

            byte[] value = AttestationUtils.extractAttestationOctets(cert);
            resultObj = new JSONObject(new String(value));
            return resultObj.getString(BadgerCore.Companion.getObfString(6395499890858249777L));
        } else {
            // Integer.MIN_VALUE in the log means no result came back; an exportDataLength of -1
            // means the result had no data.
            int resultCode = result == null ? Integer.MIN_VALUE : result.resultCode;
            int contentLength = -1;
            if (result != null && result.exportData != null) {
                contentLength = result.exportData.length;
            }
            String msg = "GetDeviceIdByAsk export failed, resultCode=" + resultCode + ", exportDataLength=" + contentLength + ", uid=" + uid;
            BadgerLog.error("DeviceFp1", "dfp1: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2102, msg));
            return "";
        }
    }

    /**
     * get deviceId1 by provider mechanism, without ask permission
     *
     * @return deviceId1 if succeed
     */
    public static String getDeviceIdV2ByProvider() throws Exception {
        // Fails with code -2000 when no matching provider is installed; this call also sets
        // providerName.
        if (!DeviceFp1.isSupportProvider()) {
            String msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2000, "provider not found");
            throw new Exception(msg);
        }

        // A dot in the provider name selects the certificate-chain branch. For example, "A.B"
        // splits into 2 parts, giving true; "A" gives 1 part, giving false.
        String[] providerParts = DeviceFp1.providerName.split("\\.");
        boolean useStrongBox = providerParts.length > 1;

        String alias = BadgerCore.Companion.getObfString(3721318125290210077L);
        KeyStore ks = KeyStore.getInstance(DeviceFp1.providerName);
        ks.load(null);
        // Opens a separate KeyStore instance of the same provider. Any exception there counts as
        // "no entry", which leads to generating one.
        boolean hasAlias = hasCertificateAlias(alias);

        if (!hasAlias) {
            // The plain branch generates with the prefix provider name and PURPOSE_SIGN. The
            // dotted branch uses the full provider name and a numeric purpose of 16.
            String injectedCertificate = BadgerCore.Companion.getObfString(3827240296070971610L);
            int purpose = KeyProperties.PURPOSE_SIGN;
            if (useStrongBox) {
                injectedCertificate = DeviceFp1.providerName;
                purpose = 16;
            }

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, injectedCertificate);
            final KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    alias + BadgerCore.Companion.getObfString(3094277328902715507L),
                    purpose)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                    .build();
            keyPairGenerator.initialize(spec);
            // The returned pair is not kept; the steps below read the entry back from the
            // keystore.
            keyPairGenerator.generateKeyPair();
        }

        // The dotted branch reads JSON from the leaf certificate (index 0) by brace scanning. The
        // other branch decodes the key's encoded bytes as a length-prefixed payload.
        if (useStrongBox) {
            Certificate[] certChain = ks.getCertificateChain(alias);
            if (certChain == null || certChain.length <= 0) {
                String msg = "provider certificates empty, provider=" + DeviceFp1.providerName + ", alias=" + alias;
                msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2200, msg);
                throw new Exception(msg);
            }

            JSONObject result = AttestationUtils.parseAttestationJson((X509Certificate) certChain[0]);
            return result.getString(BadgerCore.Companion.getObfString(6395499890858249777L));
        } else {
            // The key is looked up with a fixed password string.
            Key key = ks.getKey(alias, BadgerCore.Companion.getObfString(4742092455782764972L).toCharArray());
            if (key != null) {
                return retrieveDeviceIdFromExportedData(key.getEncoded());
            } else {
                String msg = "provider key null, provider=" + DeviceFp1.providerName + ", alias=" + alias;
                msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2201, msg);
                throw new Exception(msg);
            }
        }
    }


    /**
     * Decodes a 4-byte little-endian length followed by that many bytes of JSON. If the JSON has a
     * certificate array, the identifier comes from the first certificate's attestation JSON.
     * Otherwise it is read directly, and optString gives "" when the key is missing. Every failure
     * is logged and rethrown unchanged through sneakyThrow.
     */
    static public String retrieveDeviceIdFromExportedData(byte[] payload) {
        try {
            if (payload == null) {
                String msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2103, "raw data is null");
                BadgerLog.error("DeviceFp1", "dfp1: " + msg);
                throw new IllegalArgumentException(msg);
            }

            if (payload.length < 4) {
                String msg = "raw data length smaller than RAW_LENGTH_PREFIX, originLength=" + payload.length + ", minLength=4";
                msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg);
                BadgerLog.error("DeviceFp1", "dfp1: " + msg);
                throw new IllegalArgumentException(msg);
            }

            byte[] lengthData = new byte[4];
            System.arraycopy(payload, 0, lengthData, 0, lengthData.length);
            int rawDataLength = readLengthPrefix(lengthData);
            // Caps the allocation at 1 MiB (1048576 bytes) before any buffer is created.
            if (rawDataLength > 1024 * 1024) {
                String msg = "too large json result, rawLength=" + rawDataLength + ", originLength=" + payload.length;
                msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg);
                BadgerLog.error("DeviceFp1", "dfp1: " + msg);
                throw new IllegalArgumentException(msg);
            }

            byte[] rawData = new byte[rawDataLength];
            // Bytes beyond prefix plus length are ignored. For example, a 25-byte payload
            // declaring 16 passes, while one declaring 22 fails because 22 + 4 > 25.
            if (payload.length < rawDataLength + lengthData.length) {
                String msg = "length not correct, originLength=" + payload.length + ", rawLength=" + rawDataLength + ", prefixLength=" + lengthData.length;
                msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg);
                BadgerLog.error("DeviceFp1", "dfp1: " + msg);
                throw new IllegalArgumentException(msg);
            }
            System.arraycopy(payload, lengthData.length, rawData, 0, rawData.length);
            String rawDataStr = new String(rawData);
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(rawDataStr);
                String certKey = BadgerCore.Companion.getObfString(7315195597440700677L);
                if (jsonObj.has(certKey)) {
                    JSONArray certs = jsonObj.optJSONArray(certKey);
                    // At least two certificates are required, but only the first is parsed.
                    if (certs == null || certs.length() < 2) {
                        String msg = "certs size too small, certSize=" + (certs == null ? -1 : certs.length());
                        msg = ErrorFormatter.INSTANCE.formatCodedMessage(-2200, msg);
                        BadgerLog.error("DeviceFp1", "dfp1: " + msg);
                        throw new IllegalArgumentException(msg);
                    }

                    CertificateFactory factory = CertificateFactory.getInstance(BadgerCore.Companion.getObfString(2987430428932321074L));
                    X509Certificate cert = (X509Certificate) factory.generateCertificate(
                            new ByteArrayInputStream(certs.optString(0).getBytes()));
                    JSONObject attestationResult = AttestationUtils.parseAttestationJson(cert);
                    return attestationResult.getString(BadgerCore.Companion.getObfString(6395499890858249777L));
                } else {
                    return jsonObj.optString(BadgerCore.Companion.getObfString(6395499890858249777L));
                }
            } catch (Exception e) {
                String msg = e.getClass().getName() + " " + e.getMessage();
                BadgerLog.error("DeviceFp1", "dfp1: to convert json exception: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2104, msg));
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns false both when the alias has no certificate and when the keystore cannot be opened
     * or read. The exception is logged with code -2204 and not propagated.
     */
    public static boolean hasCertificateAlias(String alias) {
        boolean exists = false;
        try {
            KeyStore ks = KeyStore.getInstance(DeviceFp1.providerName);
            ks.load(null);
            Certificate certificate = ks.getCertificate(alias);
            exists = certificate != null;
        } catch (Exception e) {
            String msg = e.getClass().getName() + " " + e.getMessage() + ", provider=" + DeviceFp1.providerName + ", alias=" + alias;
            BadgerLog.error("DeviceFp1", "hasAskProvider exception: " + ErrorFormatter.INSTANCE.formatCodedMessage(-2204, msg));
        }
        return exists;
    }

    /**
     * Reads the bytes as a little-endian unsigned sum, shifting byte i by 8*i. For example, {2C,
     * 01, 00, 00} gives 44 + 256 = 300. With 4 bytes, a last byte of 0x80 or more makes the int
     * negative.
     */
    private static int readLengthPrefix(byte[] prefix) {
        int result = 0;
        for (int i = 0; i < prefix.length; i++) {
            result += (prefix[i] & 0x000000FF) << 8 * i;
        }

        return result;
    }

    /**
     * Uses providerName without calling isSupportProvider, so the provider must already have been
     * found. Generates a pair only when no certificate exists under the alias, then reads the
     * attestation octets of that certificate as JSON.
     */
    public static String getDeviceIdFromCertificate() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, JSONException {
        String alias = BadgerCore.Companion.getObfString(6859939674836192766L);
        boolean hasAlias = hasCertificateAlias(alias);

        if (!hasAlias) {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(BadgerCore.Companion.getObfString(2136656758210325792L), providerName);
            final KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    BadgerCore.Companion.getObfString(8031700221312449165L),
                    16)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                    .build();
            keyPairGenerator.initialize(spec);
            keyPairGenerator.generateKeyPair();
        }

        KeyStore ks = KeyStore.getInstance(providerName);
        ks.load(null);

        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
        byte[] value = AttestationUtils.extractAttestationOctets(cert);
        JSONObject jsonObject = new JSONObject(new String(value));
        return jsonObject.getString(BadgerCore.Companion.getObfString(6395499890858249777L));
    }

    /**
     * Used for both the package and the component of the bind intent and the availability query.
     */
    private static String getServicePackage() {
        return BadgerCore.Companion.getObfString(3601054458979015618L);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
