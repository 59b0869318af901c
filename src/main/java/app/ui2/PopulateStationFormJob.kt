/*
 * Loads a station by id from the fragment's repository and fills the edit form with it. It sets
 * name, stream URL, genre and a localized proxy-type label, then shows the proxy section that
 * matches the type, and finally the cover art preview. The station is also stored on the fragment,
 * which SaveStationJob reads to choose update over insert. If no station is found, the form is
 * left unchanged. Views passed in are non-null, while those read from the fragment are nullable
 * and skipped when absent.
 */
package app.ui2

import com.opensource.i2pradio.R
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import app.data.radio.ProxyType
import app.image.load
import app.security.CryptoException
import app.security.PasswordUtil
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.CoroutineScope

class PopulateStationFormJob(
    private val fragment: StationEditDialogFragment,
    private val stationId: Long,
    private val nameInput: TextInputEditText,
    private val urlInput: TextInputEditText,
    private val genreInput: AutoCompleteTextView,
    private val typeInput: AutoCompleteTextView,
    private val allowTor: Boolean,
    private val torLayout: View?,
    private val customLayout: View,
    private val hostInput: TextInputEditText,
    private val portInput: TextInputEditText
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val station = fragment.repository.getStationById(stationId)
        if (station != null) {
            fragment.station = station
            nameInput.setText(station.name)
            urlInput.setText(station.streamUrl)
            // Passing false as the filter argument sets the text without running the dropdown's
            // filtering, so no suggestion list is triggered.
            genreInput.setText(station.genre, false)
            val type = station.getProxyTypeEnum()
            // The label is picked by ordinal, so 0 to 3 must follow ProxyType's declaration order;
            // for example, TOR must be at ordinal 2 to get the Tor label, and any fifth constant
            // would throw.
            val typeStr = when (type.ordinal) {
                0 -> fragment.getString(R.string.proxy_none)
                1 -> fragment.getString(R.string.i2p)
                2 -> fragment.getString(R.string.tor)
                3 -> fragment.getString(R.string.proxy_custom)
                else -> throw NoWhenBranchMatchedException()
            }
            typeInput.setText(typeStr, false)
            // Proxy views change only when the station uses a proxy whose type is not NONE;
            // otherwise they keep their current visibility.
            if (station.useProxy && type != ProxyType.NONE) {
                // With allowTor false, a Tor station falls to the else branch and, not being
                // CUSTOM, gets the plain host and port fields.
                if (type == ProxyType.TOR && allowTor) {
                    if (torLayout != null) {
                        torLayout.setVisibility(View.VISIBLE)
                    }
                    customLayout.setVisibility(View.GONE)
                    val headerView = fragment.advancedLayout
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE)
                    }
                } else {
                    val effectiveHost = station.proxyHost
                    val effectivePort = station.proxyPort
                    // CUSTOM shows host and port plus the advanced header and fills protocol,
                    // credentials, auth type and timeout; I2P, or Tor when not allowed, shows only
                    // host and port.
                    if (type == ProxyType.CUSTOM) {
                        customLayout.setVisibility(View.VISIBLE)
                        val headerView = fragment.advancedLayout
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE)
                        }
                        if (torLayout != null) {
                            torLayout.setVisibility(View.GONE)
                        }
                        hostInput.setText(effectiveHost)
                        // The port is shown as its decimal string, for example 1080 becomes
                        // "1080".
                        portInput.setText(effectivePort.toString())
                        val protocolDropdown = fragment.codecDropdown
                        if (protocolDropdown != null) {
                            protocolDropdown.setText(station.customProxyProtocol, false)
                        }
                        val usernameEdit = fragment.proxyUsernameInput
                        if (usernameEdit != null) {
                            usernameEdit.setText(station.proxyUsername)
                        }
                        val context = fragment.requireContext()
                        val storedPassword = station.proxyPassword
                        var safePassword = storedPassword
                        // An empty stored password is kept as empty without any decrypt attempt.
                        if (storedPassword.length != 0) {
                            // A stored value that cannot be decrypted is used as it is
                            val encrypted = try {
                                PasswordUtil.decrypt(context, storedPassword)
                                true
                            } catch (e: Exception) {
                                false
                            }
                            // The first decrypt is only a probe whose result is dropped. On
                            // success the value is decrypted again for the plain text, a
                            // CryptoException then blanks the field, and other exceptions from
                            // this second call are not caught.
                            if (encrypted) {
                                safePassword = try {
                                    PasswordUtil.decrypt(context, storedPassword)
                                } catch (e: CryptoException) {
                                    Log.e("PasswordEncryption", "Failed to decrypt password", e)
                                    ""
                                }
                            }
                        }
                        val passwordEdit = fragment.proxyPasswordInput
                        if (passwordEdit != null) {
                            passwordEdit.setText(safePassword)
                        }
                        val authTypeDropdown = fragment.proxyAuthDropdown
                        if (authTypeDropdown != null) {
                            authTypeDropdown.setText(station.proxyAuthType, false)
                        }
                        val timeoutEdit = fragment.proxyTimeoutInput
                        if (timeoutEdit != null) {
                            timeoutEdit.setText(station.proxyConnectionTimeout.toString())
                        }
                    } else {
                        customLayout.setVisibility(View.VISIBLE)
                        val headerView = fragment.advancedLayout
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE)
                        }
                        if (torLayout != null) {
                            torLayout.setVisibility(View.GONE)
                        }
                        hostInput.setText(effectiveHost)
                        portInput.setText(effectivePort.toString())
                    }
                }
            }
            // The cover art fields are filled whenever a URI is stored, whatever the proxy type.
            val coverArt = station.coverArtUri
            if (coverArt != null) {
                val coverPathInput = fragment.coverArtInput
                if (coverPathInput != null) {
                    coverPathInput.setText(coverArt)
                }
                val coverView = fragment.coverPreview
                if (coverView != null) {
                    coverView.load(coverArt) { crossfade(true) }
                }
                val coverCard = fragment.coverPreviewCard
                if (coverCard != null) {
                    coverCard.setVisibility(View.VISIBLE)
                }
                val clearButton = fragment.coverClearButton
                if (clearButton != null) {
                    clearButton.setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
