/*
 * Exercises PasswordUtil and SecurePrefsFactory under Robolectric: the app-lock password check,
 * decryption of AES-GCM proxy passwords made with the database key, and opening the encrypted
 * station database. The database test seeds a hex salt and the encryption flag in the encrypted
 * preferences. It then shows that RadioDatabase refuses to open until a passphrase is set. Both
 * preference stores are cleared after every test.
 */
package app.security

import android.util.Base64
import app.data.radio.RadioStationRepository
import com.opensource.i2pradio.data.RadioDatabase
import com.opensource.i2pradio.data.RadioStation
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasswordUtilTest {
    private val app = RuntimeEnvironment.getApplication()

    // The secure preferences are cached for the process, so what a test stores is removed again.
    @After
    fun clear() {
        PasswordUtil.getAuthPrefs(app).edit().clear().commit()
        SecurePrefsFactory.getEncryptedPrefs(app).edit().clear().commit()
    }

    @Test
    fun appLockPasswordIsStoredAndAWrongOneRefused() {
        PasswordUtil.storePassword(app, "correct horse")
        assertTrue(PasswordUtil.hasPassword(app))
        assertTrue(PasswordUtil.verifyPassword(app, "correct horse"))
        // A password one character short must be refused.
        assertFalse(PasswordUtil.verifyPassword(app, "correct hors"))
    }

    @Test
    fun storedProxyPasswordDecrypts() {
        // Encrypted the way the station form stores it: IV, then ciphertext and tag, in Base64.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        // AES-GCM with a 12-byte IV and a 128-bit tag; the additional data must match what decrypt
        // uses, or authentication fails.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, PasswordUtil.getOrCreateDatabaseKey(app), GCMParameterSpec(128, iv))
        cipher.updateAAD("deutsia-radio-password-v1".toByteArray())
        val stored = Base64.encodeToString(iv + cipher.doFinal("proxy-secret".toByteArray()), Base64.NO_WRAP)
        assertEquals("proxy-secret", PasswordUtil.decrypt(app, stored))
        // Adding one to the last byte changes the GCM tag, so decryption must fail with
        // CryptoException rather than return text.
        val tampered = Base64.decode(stored, Base64.NO_WRAP).also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        assertTrue(runCatching { PasswordUtil.decrypt(app, Base64.encodeToString(tampered, Base64.NO_WRAP)) }.exceptionOrNull() is CryptoException)
    }

    @Test
    fun encryptedDatabaseOpensWithTheKeyOfTheSessionPassword() = runBlocking {
        // The salt is 64 hex characters, so it parses to 32 bytes of 0xab, which line up with the
        // bytes passed to deriveKey below.
        SecurePrefsFactory.getEncryptedPrefs(app).edit().putString("db_salt", "ab".repeat(32)).putBoolean("db_encryption_enabled", true).commit()
        // getDatabaseKey derives the key from the stored salt and the given password, so it must
        // equal deriveKey over the same 32 bytes.
        assertArrayEquals(PasswordUtil.deriveKey("pw", ByteArray(32) { 0xab.toByte() }), SecurePrefsFactory.getDatabaseKey(app, "pw"))
        // With encryption enabled and no passphrase set, opening the database throws
        // IllegalStateException.
        assertTrue(runCatching { RadioDatabase.getDatabase(app) }.exceptionOrNull() is IllegalStateException)
        RadioDatabase.passphrase = "pw".toCharArray()
        try {
            val repository = RadioStationRepository(app)
            repository.insertStation(RadioStation(name = "n", streamUrl = "http://n.test"))
            assertEquals(1, repository.getAllStationsList().size)
        } finally {
            RadioDatabase.closeInstance()
            RadioDatabase.passphrase = null
        }
    }
}
