/*
 * Handles the checked changes of many settings switches with one OnCheckedChangeListener class,
 * where the mode given at construction picks which switch's logic runs. Each branch works directly
 * on the owning SettingsFragment's views, switch fields and helper methods. Most branches play a
 * short scale animation, store the new value under a key in the DeutsiaRadioPrefs shared
 * preferences and return. The others keep related options consistent, such as custom proxy against
 * embedded Tor, or open a confirmation dialog whose listeners finish or undo the change.
 * Proxy-related branches announce their change with a local PROXY_MODE_CHANGED broadcast.
 */
package app.ui2;

import android.text.InputType;
import settings.SettingsFragment;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.Toast;

import coil.Coil;
import coil.ImageLoader;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;

import com.opensource.i2pradio.R;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.tor.TorManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.image.ImageLoaderHolder;
import app.prefs.AppPrefs;
import app.security.PasswordUtil;
import app.util.SettingsHelpers;

public final class SettingsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: values 0 to 14 each have their own case, and any
     * other value, including a negative one, reaches the default branch for
     * aa_allow_proxy_stations.
     */
    public final int mode;
    /**
     * Every branch calls requireContext() on this fragment, which throws if the fragment is not
     * attached, so the listener may only fire while the fragment is attached.
     */
    public final SettingsFragment fragment;

    public SettingsCheckedChangeListener(SettingsFragment settingsFragment, int mode) {
        this.mode = mode;
        this.fragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        SettingsFragment fragment = this.fragment;
        switch (this.mode) {
            case 0: {
                // Preferences are written with apply(), so the in-memory value changes at once and
                // the disk write happens in the background.
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 5)).start();
                fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("record_across_stations", isChecked).apply();
                View recordAllRow = fragment.recordAcrossRow;
                if (recordAllRow != null) {
                    recordAllRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                // Turning across-stations off also unchecks the record-all switch and stores
                // record_all_stations as false. Example: with both on, turning across-stations off
                // leaves both keys false.
                if (!isChecked) {
                    SwitchCompat recordAllSwitch = fragment.recordAllSwitch;
                    if (recordAllSwitch != null && recordAllSwitch.isChecked()) {
                        SwitchCompat recordAllSwitch2 = fragment.recordAllSwitch;
                        if (recordAllSwitch2 != null) {
                            recordAllSwitch2.setChecked(false);
                        }
                        fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("record_all_stations", false).apply();
                    }
                }
                return;
            }
            case 1: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 2)).start();
                Context context = fragment.requireContext();
                context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("record_all_stations", isChecked).apply();
                // The counterpart of case 0: turning record-all on also stores
                // record_across_stations as true, while turning it off leaves across-stations as
                // it was.
                if (isChecked) {
                    context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("record_across_stations", true).apply();
                }
                return;
            }
            case 2: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 3)).start();
                // Checked means toasts are disabled, so the stored value is true when toasts are
                // off.
                fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("toast_messages_disabled", isChecked).apply();
                return;
            }
            case 3: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 9)).start();
                fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("disable_radiobrowser_api", isChecked).apply();
                // Called after the write, so the note reflects the value just stored.
                fragment.updateApiNoteVisibility();
                return;
            }
            case 4: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 16)).start();
                fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("disable_radio_registry_api", isChecked).apply();
                // Same pattern as case 3, for the other API flag.
                fragment.updateApiNoteVisibility();
                return;
            }
            case 5: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 10)).start();
                fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("disable_cover_art", isChecked).apply();
                // Turning cover art off empties the memory and disk caches of both loaders held in
                // ImageLoaderHolder and of Coil's app-wide loader. The null checks simply skip a
                // loader or cache that does not exist.
                if (isChecked) {
                    Context context = fragment.requireContext();
                    ImageLoader imageLoaderA = ImageLoaderHolder.imageLoader;
                    if (imageLoaderA != null) {
                        MemoryCache memoryCache = imageLoaderA.getMemoryCache();
                        if (memoryCache != null) {
                            memoryCache.clear();
                        }
                    }
                    ImageLoader imageLoaderA2 = ImageLoaderHolder.imageLoader;
                    if (imageLoaderA2 != null) {
                        DiskCache diskCache = imageLoaderA2.getDiskCache();
                        if (diskCache != null) {
                            diskCache.clear();
                        }
                    }
                    ImageLoaderHolder.imageLoader = null;
                    ImageLoaderHolder.imageLoaderKey = null;
                    ImageLoader imageLoader = ImageLoaderHolder.privacyImageLoader;
                    if (imageLoader != null) {
                        MemoryCache memoryCache2 = imageLoader.getMemoryCache();
                        if (memoryCache2 != null) {
                            memoryCache2.clear();
                        }
                    }
                    ImageLoader imageLoader2 = ImageLoaderHolder.privacyImageLoader;
                    if (imageLoader2 != null) {
                        DiskCache diskCache2 = imageLoader2.getDiskCache();
                        if (diskCache2 != null) {
                            diskCache2.clear();
                        }
                    }
                    ImageLoaderHolder.privacyImageLoader = null;
                    ImageLoaderHolder.privacyImageLoaderKey = null;
                    MemoryCache memoryCache3 = Coil.imageLoader(context).getMemoryCache();
                    if (memoryCache3 != null) {
                        memoryCache3.clear();
                    }
                    DiskCache diskCache3 = Coil.imageLoader(context).getDiskCache();
                    if (diskCache3 != null) {
                        diskCache3.clear();
                    }
                }
                // Runs in both directions, so no loader built under the old setting stays in the
                // holder; on the checked path it repeats the nulling done above.
                ImageLoaderHolder.imageLoader = null;
                ImageLoaderHolder.imageLoaderKey = null;
                ImageLoaderHolder.privacyImageLoader = null;
                ImageLoaderHolder.privacyImageLoaderKey = null;
                // getView() is null once the fragment's view is gone, and then the 300 ms delayed
                // action is not posted at all.
                View view = fragment.getView();
                if (view != null) {
                    view.postDelayed(new DelayedAction(fragment, 2), 300L);
                }
                return;
            }
            case 6: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 12)).start();
                // Turning this on only opens a confirmation dialog; android_auto_enabled is not
                // written here, and the positive, negative and cancel listeners decide what
                // happens.
                if (isChecked) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                    builder.setTitle(R.string.android_auto_enable_title);
                    builder.setMessage(R.string.android_auto_enable_message);
                    builder.setPositiveButton(R.string.android_auto_enable_confirm, new SettingsDialogClickListener(fragment, 5));
                    builder.setNegativeButton(R.string.android_auto_enable_cancel, new DialogCancelClickListener(1));
                    builder.setOnCancelListener(new SwitchRevertOnCancelListener(fragment, 1));
                    builder.show();
                } else {
                    // Turning it off needs no confirmation and stores false at once.
                    Context context2 = fragment.requireContext();
                    context2.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("android_auto_enabled", false).apply();
                    // Bring the media library service's enabled state in line with the current settings.
                    boolean serviceEnabled = AppPrefs.isAndroidAutoEnabled(context2) && !AppPrefs.isAndroidAutoBlocked(context2);
                    PackageManager packageManager = context2.getPackageManager();
                    // The service is named by a class-name string, so renaming that class means
                    // changing this string too.
                    ComponentName componentName = new ComponentName(context2.getPackageName(), "com.opensource.i2pradio.auto.DeutsiaMediaLibraryService");
                    int newState = serviceEnabled
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    int currentState;
                    // getComponentEnabledSetting throws IllegalArgumentException when the
                    // component is unknown; currentState is then set equal to newState, so no
                    // change is attempted. A result of COMPONENT_ENABLED_STATE_DEFAULT never
                    // equals newState, so a component that was never set explicitly gets an
                    // explicit state.
                    try {
                        currentState = packageManager.getComponentEnabledSetting(componentName);
                    } catch (IllegalArgumentException e) {
                        currentState = newState;
                    }
                    if (currentState != newState) {
                        try {
                            // DONT_KILL_APP keeps the running app process alive while the
                            // component state changes.
                            packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
                        } catch (SecurityException e) {
                            // The state cannot be changed; leave it as it is.
                        }
                    }
                    fragment.setProxyRowsVisible(false);
                }
                return;
            }
            case 7: {
                // Disabled before any dialog appears, so it cannot be toggled again while the
                // dialog is open; this branch plays no scale animation.
                compoundButton.setEnabled(false);
                if (isChecked) {
                    // Without a saved password, encryption cannot be turned on and the dialog only
                    // explains this. SwitchRevertClickListener mode 1 and SwitchCancelListener
                    // mode 2 both uncheck and re-enable the switch, so OK and cancel both end with
                    // it off.
                    if (!PasswordUtil.INSTANCE.hasPassword(fragment.requireContext())) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                        builder.setTitle(R.string.db_encryption_need_password_title);
                        builder.setMessage(R.string.db_encryption_need_password_message);
                        builder.setPositiveButton(android.R.string.ok, new SwitchRevertClickListener((MaterialSwitch) compoundButton, 1));
                        builder.setOnCancelListener(new SwitchCancelListener(compoundButton, 2));
                        builder.show();
                    } else {
                        final MaterialSwitch materialSwitch = (MaterialSwitch) compoundButton;
                        // The custom proxy dialog layout is reused only for its credentials
                        // container, whose children are replaced by a single password field; the
                        // field is only placed when that container is a ViewGroup.
                        View dialogView = fragment.getLayoutInflater().inflate(R.layout.dialog_custom_proxy, (ViewGroup) null);
                        View passwordContainer = dialogView.findViewById(R.id.custom_proxy_credentials_container);
                        TextInputLayout textInputLayout = new TextInputLayout(fragment.requireContext(), null);
                        textInputLayout.setHint(fragment.getString(R.string.password_hint));
                        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                        TextInputEditText textInputEditText = new TextInputEditText(fragment.requireContext(), null);
                        // Typed characters are masked.
                        textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        textInputLayout.addView(textInputEditText);
                        ViewGroup viewGroup = passwordContainer instanceof ViewGroup ? (ViewGroup) passwordContainer : null;
                        if (viewGroup != null) {
                            viewGroup.removeAllViews();
                            viewGroup.addView(textInputLayout);
                        }
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                        builder.setTitle(R.string.db_encryption_enable_title);
                        builder.setMessage(R.string.db_encryption_enable_message);
                        builder.setView(dialogView);
                        // PasswordConfirmClickListener in mode 1 gets the field, fragment and
                        // switch and handles OK; the cancel button and dismissal both uncheck and
                        // re-enable the switch.
                        builder.setPositiveButton(android.R.string.ok, new PasswordConfirmClickListener(textInputEditText, fragment, materialSwitch, 1));
                        builder.setNegativeButton(android.R.string.cancel, new SwitchRevertClickListener(materialSwitch, 1));
                        builder.setOnCancelListener(new SwitchCancelListener(materialSwitch, 1));
                        builder.create().show();
                    }
                } else {
                    // Turning encryption off asks for the password in the same kind of dialog.
                    // Here the listeners use mode 0, so cancel or dismissal sets the switch back
                    // on.
                    final MaterialSwitch materialSwitch = (MaterialSwitch) compoundButton;
                    View dialogView = fragment.getLayoutInflater().inflate(R.layout.dialog_custom_proxy, (ViewGroup) null);
                    View passwordContainer = dialogView.findViewById(R.id.custom_proxy_credentials_container);
                    TextInputLayout textInputLayout = new TextInputLayout(fragment.requireContext(), null);
                    textInputLayout.setHint(fragment.getString(R.string.password_hint));
                    textInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                    TextInputEditText textInputEditText = new TextInputEditText(fragment.requireContext(), null);
                    textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    textInputLayout.addView(textInputEditText);
                    ViewGroup viewGroup = passwordContainer instanceof ViewGroup ? (ViewGroup) passwordContainer : null;
                    if (viewGroup != null) {
                        viewGroup.removeAllViews();
                        viewGroup.addView(textInputLayout);
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                    builder.setTitle(R.string.db_encryption_disable_title);
                    builder.setMessage(R.string.db_encryption_disable_message);
                    builder.setView(dialogView);
                    builder.setPositiveButton(android.R.string.ok, new PasswordConfirmClickListener(textInputEditText, fragment, materialSwitch, 0));
                    builder.setNegativeButton(android.R.string.cancel, new SwitchRevertClickListener(materialSwitch, 0));
                    builder.setOnCancelListener(new SwitchCancelListener(materialSwitch, 0));
                    builder.create().show();
                }
                return;
            }
            case 8: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 14)).start();
                if (isChecked) {
                    // With no saved password, the fragment's showCustomProxyDialog is called
                    // instead and app_lock_enabled is not written. Only when a password exists is
                    // app lock stored as on and the rows refreshed.
                    if (!PasswordUtil.INSTANCE.hasPassword(fragment.requireContext())) {
                        fragment.showCustomProxyDialog();
                    } else {
                        fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("app_lock_enabled", true).apply();
                        fragment.refreshAppLockRows();
                    }
                } else {
                    // Turning app lock off needs no password check.
                    fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("app_lock_enabled", false).apply();
                    fragment.refreshAppLockRows();
                }
                return;
            }
            case 9: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 7)).start();
                fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("biometric_enabled", isChecked).apply();
                return;
            }
            case 10: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 11)).start();
                // Stored as given; this branch does not look at app_lock_enabled.
                fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("require_auth_on_launch", isChecked).apply();
                return;
            }
            case 11: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 6)).start();
                AppPrefs.setCustomProxyEnabled(fragment.requireContext(), isChecked);
                fragment.setCustomProxyDetailsVisible(isChecked);
                // Custom proxy and embedded Tor exclude each other: enabling the proxy turns
                // embedded Tor off, stops its service, clears both force-Tor options in
                // preferences and on their switches, and collapses the Tor section.
                if (isChecked) {
                    AppPrefs.setEmbeddedTorEnabled(fragment.requireContext(), false);
                    SwitchCompat embeddedTorSwitch = fragment.embeddedTorSwitch;
                    if (embeddedTorSwitch != null) {
                        embeddedTorSwitch.setChecked(false);
                    }
                    AppPrefs.stopTorService(fragment.requireContext());
                    AppPrefs.setForceTorAll(fragment.requireContext(), false);
                    AppPrefs.setForceTorExceptI2p(fragment.requireContext(), false);
                    SwitchCompat forceTorAllSwitch = fragment.forceTorAllSwitch;
                    if (forceTorAllSwitch != null) {
                        forceTorAllSwitch.setChecked(false);
                    }
                    SwitchCompat forceTorExceptI2pSwitch = fragment.forceTorExceptI2pSwitch;
                    if (forceTorExceptI2pSwitch != null) {
                        forceTorExceptI2pSwitch.setChecked(false);
                    }
                    fragment.updateTorSection(false);
                } else {
                    // Disabling the proxy clears both force-custom-proxy options, so no force
                    // option stays set for a proxy that is off.
                    AppPrefs.setForceCustomProxy(fragment.requireContext(), false);
                    AppPrefs.setForceCustomProxyExceptTorI2p(fragment.requireContext(), false);
                    SwitchCompat forceCustomProxySwitch = fragment.forceCustomProxySwitch;
                    if (forceCustomProxySwitch != null) {
                        forceCustomProxySwitch.setChecked(false);
                    }
                    SwitchCompat forceCustomProxyExceptSwitch = fragment.forceCustomProxyExceptSwitch;
                    if (forceCustomProxyExceptSwitch != null) {
                        forceCustomProxyExceptSwitch.setChecked(false);
                    }
                }
                // The PROXY_MODE_CHANGED intent is sent through LocalBroadcastManager after either branch, once the
                // preferences above are written.
                Intent intent = new Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED");
                LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                fragment.updateCustomProxyStatus();
                return;
            }
            case 12: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 8)).start();
                AppPrefs.setForceCustomProxy(fragment.requireContext(), isChecked);
                // Turning this on unchecks the two force-Tor switches and the other
                // force-custom-proxy switch, so only one force mode shows as active; turning it
                // off touches no other switch.
                if (isChecked) {
                    SwitchCompat forceTorAllSwitch = fragment.forceTorAllSwitch;
                    if (forceTorAllSwitch != null) {
                        forceTorAllSwitch.setChecked(false);
                    }
                    SwitchCompat forceTorExceptI2pSwitch = fragment.forceTorExceptI2pSwitch;
                    if (forceTorExceptI2pSwitch != null) {
                        forceTorExceptI2pSwitch.setChecked(false);
                    }
                    SwitchCompat forceCustomProxyExceptSwitch = fragment.forceCustomProxyExceptSwitch;
                    if (forceCustomProxyExceptSwitch != null) {
                        forceCustomProxyExceptSwitch.setChecked(false);
                    }
                }
                Intent intent2 = new Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED");
                LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent2);
                fragment.updateCustomProxyStatus();
                // Runs after each change, on or off, and after the broadcast and the status
                // update.
                fragment.stopRadioService();
                // An empty host only brings a warning; the force preference stays set.
                if (isChecked && AppPrefs.getCustomProxyHost(fragment.requireContext()).length() == 0) {
                    Toast.makeText(fragment.requireContext(), "⚠️ Custom proxy not configured! Configure proxy first.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 13: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 13)).start();
                // Mirrors case 12 for the ForceCustomProxyExceptTorI2p preference: it stores its
                // own flag and, when on, unchecks both force-Tor switches and the plain
                // force-custom-proxy switch.
                AppPrefs.setForceCustomProxyExceptTorI2p(fragment.requireContext(), isChecked);
                if (isChecked) {
                    SwitchCompat forceTorAllSwitch = fragment.forceTorAllSwitch;
                    if (forceTorAllSwitch != null) {
                        forceTorAllSwitch.setChecked(false);
                    }
                    SwitchCompat forceTorExceptI2pSwitch = fragment.forceTorExceptI2pSwitch;
                    if (forceTorExceptI2pSwitch != null) {
                        forceTorExceptI2pSwitch.setChecked(false);
                    }
                    SwitchCompat forceCustomProxySwitch = fragment.forceCustomProxySwitch;
                    if (forceCustomProxySwitch != null) {
                        forceCustomProxySwitch.setChecked(false);
                    }
                }
                Intent intent3 = new Intent("com.opensource.i2pradio.PROXY_MODE_CHANGED");
                LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent3);
                fragment.updateCustomProxyStatus();
                fragment.stopRadioService();
                if (isChecked && AppPrefs.getCustomProxyHost(fragment.requireContext()).length() == 0) {
                    Toast.makeText(fragment.requireContext(), "⚠️ Custom proxy not configured! Configure proxy first.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 14: {
                SettingsHelpers.animateScale(compoundButton, 1.1f, 1.1f, 100L).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new ClickAnimationEnd(compoundButton, 15)).start();
                AppPrefs.setEmbeddedTorEnabled(fragment.requireContext(), isChecked);
                // The Tor section is updated with the new value before any of the work below.
                fragment.updateTorSection(isChecked);
                // The other side of the exclusion in case 11. Enabling Tor turns the custom proxy
                // off, resets each custom proxy field set here to its default (empty host, port
                // 8080, HTTP, empty credentials, auth type None, timeout 30), and clears both
                // force-custom-proxy options, so no earlier proxy configuration remains.
                if (isChecked) {
                    AppPrefs.setCustomProxyEnabled(fragment.requireContext(), false);
                    SwitchCompat customProxySwitch = fragment.customProxySwitch;
                    if (customProxySwitch != null) {
                        customProxySwitch.setChecked(false);
                    }
                    AppPrefs.setCustomProxyHost(fragment.requireContext(), "");
                    AppPrefs.setCustomProxyPort(fragment.requireContext(), 8080);
                    AppPrefs.setCustomProxyProtocol(fragment.requireContext(), "HTTP");
                    AppPrefs.setCustomProxyUsername(fragment.requireContext(), "");
                    AppPrefs.setCustomProxyPassword(fragment.requireContext(), "");
                    AppPrefs.setCustomProxyAuthType(fragment.requireContext(), "None");
                    AppPrefs.setCustomProxyTimeout(fragment.requireContext(), 30);
                    AppPrefs.setForceCustomProxy(fragment.requireContext(), false);
                    AppPrefs.setForceCustomProxyExceptTorI2p(fragment.requireContext(), false);
                    SwitchCompat forceCustomProxySwitch = fragment.forceCustomProxySwitch;
                    if (forceCustomProxySwitch != null) {
                        forceCustomProxySwitch.setChecked(false);
                    }
                    SwitchCompat forceCustomProxyExceptSwitch = fragment.forceCustomProxyExceptSwitch;
                    if (forceCustomProxyExceptSwitch != null) {
                        forceCustomProxyExceptSwitch.setChecked(false);
                    }
                    fragment.setCustomProxyDetailsVisible(false);
                    fragment.updateCustomProxyStatus();
                    // TorManager.init runs before any start request. The service starts only when
                    // auto_start_tor is true, and a key that was never written counts as true.
                    TorManager.init(fragment.requireContext());
                    if (fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("auto_start_tor", true)) {
                        AppPrefs.startTorService(fragment.requireContext());
                    }
                } else {
                    // Turning Tor off stops its service and clears both force-Tor options in
                    // preferences and on their switches; the custom proxy stays off and is not
                    // turned back on.
                    AppPrefs.stopTorService(fragment.requireContext());
                    AppPrefs.setForceTorAll(fragment.requireContext(), false);
                    AppPrefs.setForceTorExceptI2p(fragment.requireContext(), false);
                    SwitchCompat forceTorAllSwitch = fragment.forceTorAllSwitch;
                    if (forceTorAllSwitch != null) {
                        forceTorAllSwitch.setChecked(false);
                    }
                    SwitchCompat forceTorExceptI2pSwitch = fragment.forceTorExceptI2pSwitch;
                    if (forceTorExceptI2pSwitch != null) {
                        forceTorExceptI2pSwitch.setChecked(false);
                    }
                }
                return;
            }
            default: {
                // Turning this on opens a confirmation dialog and leaves the preference to its
                // listeners; turning it off stores aa_allow_proxy_stations as false straight away.
                if (isChecked) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                    builder.setTitle(R.string.aa_proxy_stations_title);
                    builder.setMessage(R.string.aa_proxy_stations_message);
                    builder.setPositiveButton(R.string.aa_proxy_stations_confirm, new SettingsDialogClickListener(fragment, 0));
                    builder.setNegativeButton(R.string.aa_proxy_stations_cancel, new DialogCancelClickListener(0));
                    builder.setOnCancelListener(new SwitchRevertOnCancelListener(fragment, 0));
                    builder.show();
                } else {
                    fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).edit().putBoolean("aa_allow_proxy_stations", false).apply();
                }
                return;
            }
        }
    }
}
