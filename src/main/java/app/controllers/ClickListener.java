package app.controllers;

import android.view.View;

import com.opensource.i2pradio.AuthenticationActivity;

/**
 * Click listener for the unlock screen: kind 0 verifies the password, any other kind shows the
 * biometric prompt.
 */
public final class ClickListener implements View.OnClickListener {

    public final int kind;
    public final AuthenticationActivity activity;

    /**
     * One class serves both buttons. Kind 0 verifies the password, and every other value,
     * including negative ones, opens the biometric prompt.
     */
    public ClickListener(AuthenticationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                activity.verifyPassword();
                return;
            default:
                activity.showBiometricPrompt();
                return;
        }
    }
}
