package com.opensource.i2pradio

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Q_2
import auth.AuthErrorHandler
import auth.AuthResultHandler
import app.controllers.PasswordVerifyCoroutine
import authenticators.AuthenticatorRules
import biometric.ShowPromptTask
import builders.ToStringBuilder
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import compat.ContextExecutors
import app.radio.db.CoroutineLauncher
import executors.LooperExecutor
import fragments.FragmentHost
import fragments.FragmentOps
import injection.ContextInjector
import kotlin.jvm.internal.r_2
import providers.ViewModelProviderStore
import r.m_2
import r.t_2
import app.security.BiometricCallback
import app.security.SecurePrefsFactory
import ui.SearchFormFragment
import java.util.concurrent.Executor

/**
 * Lock screen: unlocks by password or, when allowed, by biometric prompt.
 */
class AuthenticationActivity : SearchFormFragment() {

    lateinit var passwordInputLayout: TextInputLayout
    lateinit var passwordInput: TextInputEditText
    lateinit var errorText: TextView
    lateinit var unlockButton: MaterialButton
    lateinit var biometricButton: MaterialButton
    var progressIndicator: LinearProgressIndicator? = null

    /**
     * Guards against a second verification while one is running.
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

        unlockButton.setOnClickListener { verifyPassword() }

        passwordInput.setOnEditorActionListener { _, _, _ ->
            verifyPassword()
            // Returning true consumes the editor action.
            true
        }

        // Show biometric button if biometric is configured
        val prefs = getSharedPreferences("DeutsiaRadioPrefs", MODE_PRIVATE)
        val biometricEnabled = prefs.getBoolean("biometric_enabled", false)
        // Treated as available only when canAuthenticate returns 0.
        val biometricAvailable = ToStringBuilder(ContextInjector(this, 2)).canAuthenticate(15) == 0
        val hasProtectedPassword = SecurePrefsFactory.hasProtectedPassword(this)

        // A protected password forces password entry, so the biometric button stays hidden.
        if (biometricEnabled && biometricAvailable && !hasProtectedPassword) {
            biometricButton.visibility = View.VISIBLE
            biometricButton.setOnClickListener { showBiometricPrompt() }
            // Auto-trigger biometric on launch
            showBiometricPrompt()
        } else {
            biometricButton.visibility = View.GONE
        }

        // Focus password field
        passwordInput.requestFocus()
    }

    fun verifyPassword() {
        // The button and the editor action can both call this; the flag blocks double submission.
        if (authenticating) return
        val password = passwordInput.text.toString()
        // An empty password is rejected before any controls are disabled.
        if (password.isEmpty()) {
            showError(getString(R.string.password_required))
            return
        }

        authenticating = true
        // Both buttons are disabled so neither path can start while the check runs.
        unlockButton.isEnabled = false
        biometricButton.isEnabled = false
        progressIndicator?.visibility = View.VISIBLE
        errorText.visibility = View.GONE

        // Verification runs in a coroutine tied to this activity's lifecycle
        CoroutineLauncher.launch(Q_2.e(this), null, PasswordVerifyCoroutine(this, password, null), 3)
    }

    fun showBiometricPrompt() {
        val title = getString(R.string.biometric_prompt_title)
        val subtitle = getString(R.string.biometric_prompt_subtitle)
        val negativeText = getString(R.string.cancel)

        val successHandler = AuthResultHandler(this, 0)
        val errorHandler = AuthErrorHandler(0, this)
        val failureHandler = AuthResultHandler(this, 1)

        val sdkInt = Build.VERSION.SDK_INT
        // From API 28 the context's main executor is used; earlier, a Handler on the main looper
        // plays that role.
        val executor: Executor = if (sdkInt >= 28) {
            ContextExecutors.main(this)
        } else {
            LooperExecutor(Handler(mainLooper))
        }
        val callback = BiometricCallback(errorHandler, successHandler, failureHandler)
        val host = fragmentController.host as FragmentHost

        val store = getModelStore()
        val factory = getModelFactory()
        val extras = getModelExtras()
        val provider = ViewModelProviderStore(store, factory, extras)
        val modelClass = r_2.a(t_2::class.java)
        val qualifiedName = modelClass.b()
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // Uses the default key form, so repeat calls in this activity get the same view model,
        // which receives the executor and callback.
        val viewModel = provider.get(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName) as t_2
        viewModel.b = executor
        viewModel.c = callback

        if (TextUtils.isEmpty(title)) {
            throw IllegalArgumentException("Title must be set and non-empty.")
        }
        if (!AuthenticatorRules.isSupported(0)) {
            throw IllegalArgumentException("Authenticator combination is unsupported on API " + sdkInt + ": " + 0.toString())
        }
        if (TextUtils.isEmpty(negativeText)) {
            throw IllegalArgumentException("Negative text must be set and non-empty.")
        }
        TextUtils.isEmpty(negativeText)
        val promptInfo = ToStringBuilder(title, subtitle, negativeText, 21)

        val fragmentManager = host.fragmentManager
        // With no fragment manager, or after state was saved, no prompt is shown; fragment commits
        // are not allowed after onSaveInstanceState.
        if (fragmentManager == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.")
        } else if (fragmentManager.isStateSaved()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().")
        } else {
            // Reuse the prompt fragment if it is already attached, otherwise add it now
            var fragment = fragmentManager.findByTag("androidx.biometric.BiometricFragment") as m_2?
            if (fragment == null) {
                fragment = m_2()
                val ops = FragmentOps(fragmentManager)
                ops.add(0, fragment, "androidx.biometric.BiometricFragment", 1)
                // Committed and executed at once so the fragment is attached before g() is read.
                ops.commit(true)
                fragmentManager.executePending(true)
                fragmentManager.flushPending()
            }
            val activity = fragment.g()
            if (activity == null) {
                Log.e("BiometricFragment", "Not launching prompt. Client activity was null.")
            } else {
                val state = fragment.Z
                state.d = promptInfo
                state.e = null
                if (fragment.V()) {
                    fragment.Z.i = fragment.n(2131820725)
                } else {
                    fragment.Z.i = null
                }
                if (fragment.V() && ToStringBuilder(ContextInjector(activity, 2)).canAuthenticate(255) != 0) {
                    fragment.Z.l = true
                    fragment.X()
                } else if (fragment.Z.n) {
                    // When n is set, the prompt is shown through ShowPromptTask after a 600 ms
                    // delay.
                    fragment.Y.postDelayed(ShowPromptTask(fragment), 600L)
                } else {
                    fragment.c0()
                }
            }
        }
    }

    fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
        // Shake input
        passwordInputLayout.animate()
            .translationX(-10f)
            .setDuration(50)
            .withEndAction { passwordInputLayout.animate().translationX(0f).setDuration(50).start() }
            .start()
    }

    /**
     * super is not called, so the activity is never finished by back.
     */
    override fun onBackPressed() {
        // Send the task to the background instead of leaving the lock screen
        moveTaskToBack(true)
    }
}
