// Stand-in for the maker's RSA helper (not served by any registry): verifies a SHA256withRSA
// signature through java.security.
package org.zenritec.sdk.toolkit.util.crypto.asymmetric;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class RSAUtil {

    private RSAUtil() {
    }

    /**
     * @param data      the signed text
     * @param signature the signature, Base64
     * @param publicKey the X.509 public key, Base64 (line breaks allowed)
     */
    public static boolean verify(String data, String signature, String publicKey) throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance("RSA")
            .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getMimeDecoder().decode(signature));
    }
}
