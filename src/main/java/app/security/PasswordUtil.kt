/*
 * Keeps two separate encrypted preference stores: one holds a random AES key used to decrypt
 * GCM-sealed password strings, and the other holds a salted PBKDF2 hash of the app password.
 * decrypt fetches or creates the AES key through getOrCreateDatabaseKey on every call.
 * storePassword writes the salt-and-hash record that hasPassword and verifyPassword later read
 * through getAuthPrefs. The auth store is opened once and cached in a volatile field behind a
 * lock, while the key store is reopened on each call.
 */
package app.security

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log

import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object PasswordUtil {
    private const val KEY_PASSWORD_HASH = "password_hash"

    /**
     * Set only by getAuthPrefs; volatile so the unsynchronized fast-path read sees a fully built
     * instance.
     */
    @Volatile
    var cachedAuthPrefs: SharedPreferences? = null
    /**
     * Guards the first creation of cachedAuthPrefs so that concurrent first callers end up sharing
     * one instance.
     */
    val lock = Any()

    /**
     * Expects base64 of a 12-byte IV followed by the ciphertext and tag, and maps empty input to
     * an empty string. For example, 40 decoded bytes give a 12-byte IV and 28 bytes for doFinal;
     * the last 16 of those are the tag, which leaves 12 plaintext bytes.
     */
    fun decrypt(context: Context, encrypted: String): String {
        if (encrypted.isEmpty()) return ""
        try {
            val combined = Base64.decode(encrypted, Base64.NO_WRAP)
            // 12-byte IV followed by the ciphertext and its 16-byte GCM tag
            if (combined.size < 28) throw CryptoException("Encrypted data too short", null)
            val iv = combined.copyOfRange(0, 12)
            val ciphertext = combined.copyOfRange(12, combined.size)
            val key = getOrCreateDatabaseKey(context)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, key, spec)
            // Decryption succeeds only if the same associated data was supplied at encryption
            // time; otherwise the tag check fails.
            val aadBytes = "deutsia-radio-password-v1".toByteArray(Charsets.UTF_8)
            cipher.updateAAD(aadBytes)
            val plaintext = try {
                cipher.doFinal(ciphertext)
            } catch (e: AEADBadTagException) {
                throw CryptoException("Password data corrupted or tampered", e)
            }
            val result = String(plaintext, Charsets.UTF_8)
            plaintext.fill(0)
            combined.fill(0)
            ciphertext.fill(0)
            return result
        } catch (e: CryptoException) {
            throw e
        } catch (e: IllegalArgumentException) {
            throw CryptoException("Invalid encrypted password format", e)
        } catch (e: GeneralSecurityException) {
            throw CryptoException("Failed to decrypt password", e)
        }
    }

    /**
     * PBKDF2-HMAC-SHA256 with 600000 iterations returns a 32-byte key. A null salt or password
     * throws NullPointerException through !!, and a salt of any other length throws
     * IllegalArgumentException. The char copy and the spec are cleared even if derivation throws.
     */
    fun deriveKey(password: String?, salt: ByteArray?): ByteArray {
        if (salt!!.size != 32) throw IllegalArgumentException("Salt must be 32 bytes")
        val chars = password!!.toCharArray()
        try {
            val spec = PBEKeySpec(chars, salt, 600000, 256)
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            try {
                return factory.generateSecret(spec).encoded
            } finally {
                spec.clearPassword()
            }
        } finally {
            chars.fill('\u0000')
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun getOrCreateDatabaseKey(context: Context): SecretKey {
        val prefs: SharedPreferences
        try {
            val masterKeyBuilder = MasterKey.Builder(context)
            masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            prefs = EncryptedSharedPreferences.create(context, "encrypted_passwords", masterKeyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        } catch (e: GeneralSecurityException) {
            throw RuntimeException("Failed to create EncryptedSharedPreferences", e)
        }
        val existingKey = prefs.getString("db_encryption_key", null)
        return if (existingKey != null) {
            val keyBytes = Base64.decode(existingKey, Base64.NO_WRAP)
            // SecretKeySpec copies the bytes it is given, so zeroing keyBytes afterwards leaves
            // the returned key usable.
            try {
                SecretKeySpec(keyBytes, "AES")
            } finally {
                keyBytes.fill(0)
            }
        } else {
            val keyGenerator = KeyGenerator.getInstance("AES")
            keyGenerator.init(256)
            val key = keyGenerator.generateKey()
            val keyBytes = key.getEncoded()
            val encoded = Base64.encodeToString(keyBytes, Base64.NO_WRAP)
            val editor = prefs.edit()
            editor.putString("db_encryption_key", encoded)
            // apply writes asynchronously, so the key may not be on disk yet when this method
            // returns.
            editor.apply()
            keyBytes.fill(0)
            key
        }
    }

    /**
     * The second null check inside synchronized stops a thread that waited on the lock from
     * building a second store. Using applicationContext ties the cached instance to the
     * application rather than to the caller's context.
     */
    fun getAuthPrefs(context: Context): SharedPreferences {
        cachedAuthPrefs?.let { return it }
        return synchronized(lock) {
            cachedAuthPrefs ?: try {
                val masterKeyBuilder = MasterKey.Builder(context.applicationContext)
                masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                EncryptedSharedPreferences.create(context.applicationContext, "encrypted_auth", masterKeyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM).also {
                    cachedAuthPrefs = it
                }
            } catch (e: GeneralSecurityException) {
                throw RuntimeException("Failed to create EncryptedSharedPreferences", e)
            }
        }
    }

    /**
     * True once any record has been written under the hash key; it does not check that the record
     * is well formed.
     */
    fun hasPassword(context: Context): Boolean = getAuthPrefs(context).getString(KEY_PASSWORD_HASH, null) != null

    /**
     * A fresh 32-byte salt on each call means storing the same password twice gives different
     * records; each call overwrites the previous record.
     */
    fun storePassword(context: Context, password: String) {
        val passwordChars = password.toCharArray()
        // stored as base64(salt) + "$" + base64(hash)
        val stored = try {
            val salt = ByteArray(32).also { SecureRandom().nextBytes(it) }
            val spec = PBEKeySpec(passwordChars, salt, 600000, 256)
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            val hash = try {
                factory.generateSecret(spec).encoded
            } finally {
                spec.clearPassword()
            }
            val encodedSalt = Base64.encodeToString(salt, Base64.NO_WRAP)
            val encodedHash = Base64.encodeToString(hash, Base64.NO_WRAP)
            hash.fill(0)
            // '$' never appears in base64 output, so verifyPassword can split on it and expect
            // exactly two parts.
            encodedSalt + "$" + encodedHash
        } finally {
            passwordChars.fill('\u0000')
        }
        getAuthPrefs(context).edit().putString(KEY_PASSWORD_HASH, stored).apply()
    }

    /**
     * Recomputes PBKDF2 with the stored salt, using the same 600000 iterations and 256-bit length
     * as storePassword; these values must match in both places or every check fails. A missing
     * record, a wrong part count, bad base64 or any exception all yield false.
     */
    fun verifyPassword(context: Context, password: String): Boolean {
        val stored = getAuthPrefs(context).getString(KEY_PASSWORD_HASH, null) ?: return false
        val passwordChars = password.toCharArray()
        return try {
            val parts = stored.split("$")
            // The finally block below still zeroes passwordChars on this early return.
            if (parts.size != 2) return false
            val salt = Base64.decode(parts[0], Base64.NO_WRAP)
            val storedHash = Base64.decode(parts[1], Base64.NO_WRAP)
            val spec = PBEKeySpec(passwordChars, salt, 600000, 256)
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            val inputHash = try {
                factory.generateSecret(spec).encoded
            } finally {
                spec.clearPassword()
            }
            // MessageDigest.isEqual compares in constant time and returns false when the lengths
            // differ.
            val result = MessageDigest.isEqual(storedHash, inputHash)
            inputHash.fill(0)
            result
        } catch (e: Exception) {
            Log.e("PasswordHashUtil", "Error verifying password", e)
            false
        } finally {
            passwordChars.fill('\u0000')
        }
    }
}
