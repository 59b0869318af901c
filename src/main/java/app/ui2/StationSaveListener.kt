/*
 * Builds a RadioStation from the station edit dialog's inputs and saves it when the dialog button
 * is clicked. onClick reads the form fields, maps the chosen proxy label to a ProxyType and reads
 * the custom-proxy and cover fields from the host fragment. It then builds the station, carrying
 * over fields that are not on the form from the host's existing station. Before storing, the proxy
 * password is encrypted with the key from PasswordUtil. The insert then runs on IO, followed by
 * the host's save callback and dismiss on Main.
 */
package app.ui2

import android.content.DialogInterface
import android.util.Base64
import android.widget.AutoCompleteTextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation
import app.data.radio.ProxyType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.security.PasswordUtil
import util.ByteWiper
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

class StationSaveListener(
    val nameInput: TextInputEditText,
    val urlInput: TextInputEditText,
    val genreInput: AutoCompleteTextView,
    val proxyTypeInput: AutoCompleteTextView,
    val host: StationEditDialogFragment,
    val proxyHostInput: TextInputEditText,
    val proxyPortInput: TextInputEditText
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val name = nameInput.text.toString()
        val url = urlInput.text.toString()
        // An empty genre is saved as "Other".
        val genre = genreInput.text.toString().ifEmpty { "Other" }
        // The dropdown text is compared with the host's localized labels, so any other text,
        // including empty, means no proxy.
        val proxyType = when (proxyTypeInput.text.toString()) {
            host.getString(R.string.i2p) -> ProxyType.I2P
            host.getString(R.string.tor) -> ProxyType.TOR
            host.getString(R.string.custom_proxy) -> ProxyType.CUSTOM
            else -> ProxyType.NONE
        }
        val useProxy = proxyType != ProxyType.NONE

        val proxyHost = if (useProxy) proxyHostInput.text.toString() else ""
        // An empty or non-numeric port, or no proxy at all, falls back to the type's default port:
        // TOR with port "abc" gives toIntOrNull null, so the port is ProxyType.TOR.defaultPort.
        val proxyPort = (if (useProxy) proxyPortInput.text.toString().toIntOrNull() else null)
            ?: proxyType.defaultPort

        // Scheme, credentials, auth type and timeout come from the host's custom-proxy views only
        // for CUSTOM; every other type gets fixed defaults.
        val capturedProxyScheme = if (proxyType == ProxyType.CUSTOM) host.codecDropdown?.text.toString().uppercase() else "HTTP"
        val capturedProxyUsername = if (proxyType == ProxyType.CUSTOM) host.proxyUsernameInput?.text.toString() else ""
        val capturedProxyPassword = if (proxyType == ProxyType.CUSTOM) host.proxyPasswordInput?.text.toString() else ""
        val capturedProxyAuthType = if (proxyType == ProxyType.CUSTOM) host.proxyAuthDropdown?.text.toString().uppercase() else "NONE"
        // The timeout is 30 when the proxy is not CUSTOM or the input is not an integer.
        val capturedCustomTimeout = if (proxyType == ProxyType.CUSTOM) host.proxyTimeoutInput?.text.toString().toIntOrNull() ?: 30 else 30
        // A newly picked cover URI wins over typed cover text, and empty text gives a null cover.
        val coverUrl = host.selectedCoverUri?.toString() ?: host.coverArtInput?.text.toString().takeIf { it.isNotEmpty() }

        // Without both a name and a URL, nothing is saved and the save callback is not invoked.
        if (name.isNotEmpty() && url.isNotEmpty()) {
            val context = host.requireContext()
            val existingStation = host.station
            // A new station gets id 0L and defaults, while an edit keeps its id and stored
            // metadata. hlsHint and codecHint are reset on every save, and proxyPassword stays
            // empty until the copy below.
            var newStation = RadioStation(
                id = existingStation?.id ?: 0L,
                name = name,
                streamUrl = url,
                proxyHost = proxyHost,
                proxyPort = proxyPort,
                useProxy = useProxy,
                proxyType = proxyType.name,
                genre = genre,
                coverArtUri = coverUrl,
                isPreset = existingStation?.isPreset ?: false,
                addedTimestamp = existingStation?.addedTimestamp ?: System.currentTimeMillis(),
                isLiked = existingStation?.isLiked ?: false,
                lastPlayedAt = existingStation?.lastPlayedAt ?: 0L,
                displayOrder = existingStation?.displayOrder ?: 0,
                source = existingStation?.source ?: "USER",
                radioBrowserUuid = existingStation?.radioBrowserUuid,
                lastVerified = existingStation?.lastVerified ?: 0L,
                cachedAt = existingStation?.cachedAt ?: 0L,
                bitrate = existingStation?.bitrate ?: 0,
                codec = existingStation?.codec ?: "",
                hlsHint = false,
                codecHint = "",
                country = existingStation?.country ?: "",
                countryCode = existingStation?.countryCode ?: "",
                homepage = existingStation?.homepage ?: "",
                customProxyProtocol = capturedProxyScheme,
                proxyUsername = capturedProxyUsername,
                proxyPassword = "",
                proxyAuthType = capturedProxyAuthType,
                proxyDnsResolution = false,
                proxyConnectionTimeout = capturedCustomTimeout,
                proxyBypassLocalAddresses = false
            )
            // The password is stored AES-GCM encrypted: IV followed by ciphertext, Base64-encoded
            newStation = newStation.copy(proxyPassword = if (capturedProxyPassword.isEmpty()) "" else {
                // These plaintext bytes are wiped in the finally block, whether encryption
                // succeeds or throws.
                val inputBytes = capturedProxyPassword.toByteArray(Charsets.UTF_8)
                try {
                    val key = PasswordUtil.getOrCreateDatabaseKey(context)
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    // Each save uses a fresh random 12-byte IV, and the 128-bit GCM tag is
                    // appended to the ciphertext by doFinal.
                    val iv = ByteArray(12).apply { SecureRandom().nextBytes(this) }
                    cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
                    // Decryption must supply this same associated data, or tag verification fails.
                    cipher.updateAAD("deutsia-radio-password-v1".toByteArray(Charsets.UTF_8))
                    val encrypted = cipher.doFinal(inputBytes)
                    // The combined length is 12 + password length + 16, so an 8-byte password
                    // gives 36 bytes, which encode to 48 Base64 characters.
                    val combined = ByteArray(iv.size + encrypted.size)
                    System.arraycopy(iv, 0, combined, 0, iv.size)
                    System.arraycopy(encrypted, 0, combined, iv.size, encrypted.size)
                    val encoded = Base64.encodeToString(combined, Base64.NO_WRAP)
                    // The intermediate byte arrays are wiped, and only the Base64 string is kept.
                    ByteWiper.wipe(encrypted); ByteWiper.wipe(combined)
                    encoded
                } catch (e: GeneralSecurityException) {
                    // The failure is rethrown unchecked out of onClick, so no insert is launched.
                    throw RuntimeException("Failed to encrypt password", e)
                } finally { ByteWiper.wipe(inputBytes) }
            })
            // The insert runs on IO. The callback and dismiss must run on Main. The activity's scope
            // is used because the button click already dismisses the dialog, which would cancel a
            // job of the dialog's own scope.
            host.requireActivity().lifecycleScope.launch(Dispatchers.IO) {
                host.repository.insertStation(newStation)
                // The save callback runs before dismiss, both after the insert has returned.
                withContext(Dispatchers.Main) {
                    host.onSaveListener?.invoke()
                    host.dismiss()
                }
            }
        }
    }
}
