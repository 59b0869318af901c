/*
 * Shows a lock screen that unlocks either by a typed password or, when allowed, by a biometric
 * prompt. onCreate binds the views and wires both the unlock button and the keyboard action to
 * verifyPassword. It then decides whether to show and auto-start the biometric prompt from a
 * stored preference, the device's biometric capability and whether database encryption is on.
 * verifyPassword locks the controls, shows progress and hands the password to a
 * PasswordVerifyCoroutine launched in lifecycleScope. showBiometricPrompt sends prompt results
 * through a BiometricCallback to handler objects built with this activity, and the authenticating
 * flag blocks repeat submissions.
 */
package com.opensource.i2pradio

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.controllers.AuthenticationCallback
import app.controllers.ClickListener
import app.controllers.DispatchFunction
import app.controllers.PasswordVerifyCoroutine
import app.controllers.ShakeAnimator
import app.security.BiometricCallback
import app.security.SecurePrefsFactory
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import java.util.concurrent.Executor

class AuthenticationActivity : AppCompatActivity() {

    /**
     * These views are bound in onCreate after setContentView, so reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var passwordInputLayout: TextInputLayout
    lateinit var passwordInput: TextInputEditText
    lateinit var errorText: TextView
    lateinit var unlockButton: MaterialButton
    lateinit var biometricButton: MaterialButton
    /**
     * Unlike the other views this one is nullable, so verifyPassword touches it only through a
     * safe call.
     */
    var progressIndicator: LinearProgressIndicator? = null

    /**
     * Set to true just before a verification is launched; while it is true, verifyPassword returns
     * at once, so repeated taps or editor actions start no second check.
     */
    var authenticating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)

        passwordInputLayout = findViewById(R.id.password_input_layout)
        passwordInput = findViewById(R.id.password_input)
        errorText = findViewById(R.id.error_text)
        unlockButton = findViewById(R.id.unlock_button)
        biometricButton = findViewById(R.id.biometric_button)
        progressIndicator = findViewById(R.id.progress_indicator)

        unlockButton.setOnClickListener(ClickListener(this, 0))

        // Every editor action counts as a submit, whatever its action id or key event, and
        // returning true marks it handled.
        passwordInput.setOnEditorActionListener { _, _, _ ->
            verifyPassword()
            true
        }

        // Show biometric button if biometric is configured
        val prefs = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE)
        val biometricEnabled = prefs.getBoolean("biometric_enabled", false)
        // BIOMETRIC_WEAK accepts any enrolled biometric of weak class or stronger. Any other
        // result, such as no hardware or nothing enrolled, leaves the button hidden.
        val biometricAvailable = BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
        val hasProtectedPassword = SecurePrefsFactory.isDatabaseEncryptionEnabled(this)

        // With an encrypted database the password is the key, so it must be typed and the biometric
        // button stays hidden.
        if (biometricEnabled && biometricAvailable && !hasProtectedPassword) {
            biometricButton.visibility = View.VISIBLE
            biometricButton.setOnClickListener(ClickListener(this, 1))
            // Auto-trigger biometric on launch
            showBiometricPrompt()
        } else {
            biometricButton.visibility = View.GONE
        }

        // Focus password field
        passwordInput.requestFocus()
    }

    fun verifyPassword() {
        if (authenticating) return
        val password = passwordInput.text.toString()
        // An empty field only shows the error and shake, leaving the flag and buttons untouched,
        // so the user can retry at once.
        if (password.isEmpty()) {
            showError(getString(R.string.password_required))
            return
        }

        // The flag and disabled buttons are set before the coroutine starts, so it begins with the
        // controls already locked.
        authenticating = true
        unlockButton.isEnabled = false
        biometricButton.isEnabled = false
        progressIndicator?.visibility = View.VISIBLE
        errorText.visibility = View.GONE

        // Verification runs in a coroutine tied to this activity's lifecycle
        lifecycleScope.launch { PasswordVerifyCoroutine(this@AuthenticationActivity, password).verify() }
    }

    fun showBiometricPrompt() {
        val title = getString(R.string.biometric_prompt_title)
        val subtitle = getString(R.string.biometric_prompt_subtitle)
        val negativeText = getString(R.string.cancel)

        val successHandler = AuthenticationCallback(this, 0)
        val errorHandler = DispatchFunction(0, this)
        val failureHandler = AuthenticationCallback(this, 1)

        val sdkInt = Build.VERSION.SDK_INT
        // On API 28 or later the platform main executor is used. On API 27 or earlier a Handler on
        // the main looper posts each task, so prompt callbacks run on the main thread either way.
        val executor: Executor = if (sdkInt >= Build.VERSION_CODES.P) {
            ContextCompat.getMainExecutor(this)
        } else {
            val handler = Handler(mainLooper)
            Executor { handler.post(it) }
        }
        val callback = BiometricCallback(errorHandler, successHandler, failureHandler)

        // These checks run before the prompt is built. When the prompt is auto-started, an empty
        // string resource makes the exception propagate out of onCreate.
        if (TextUtils.isEmpty(title)) {
            throw IllegalArgumentException("Title must be set and non-empty.")
        }
        if (TextUtils.isEmpty(negativeText)) {
            throw IllegalArgumentException("Negative text must be set and non-empty.")
        }
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setNegativeButtonText(negativeText)
            .build()
        BiometricPrompt(this, executor, callback).authenticate(promptInfo)
    }

    fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
        // Shake input
        ShakeAnimator(this, 0).run()
    }

    /**
     * super is not called, so Back never finishes this activity; the whole task moves behind other
     * apps with the lock screen still on top.
     */
    override fun onBackPressed() {
        // Send the task to the background instead of leaving the lock screen
        moveTaskToBack(true)
    }
}
