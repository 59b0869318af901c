package app.controllers

import android.view.View
import com.opensource.i2pradio.AuthenticationActivity
import com.opensource.i2pradio.R

class AuthenticationCallback(
    val activity: AuthenticationActivity, 
    val action: Int
) : () -> Unit {
    override fun invoke() {
        // Action 0 hides the error and closes. Any other action shows the
        // biometric error.
        when (action) {
            0 -> {
                activity.errorText.setVisibility(View.GONE)
                activity.finish()
            }
            else -> {
                activity.showError(activity.getString(R.string.auth_error_biometric))
            }
        }
    }
}
