package app.billing

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's RSA signature against the app's base64-encoded public key.
 */
object SignatureVerifier {
    fun verify(base64Key: String, signedData: String, signature: String): Boolean {
        // Without a key, data or signature nothing verifies.
        if (base64Key.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)))
        return Signature.getInstance("SHA1withRSA").run {
            initVerify(publicKey)
            update(signedData.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    }
}
