/*
 * Knows the Bluetooth headphones the audio goes to. Each device seen is remembered by address in
 * the "headphones" prefs (its name), so the audio sheet can tell a known pair from a new one.
 * Reading a device's address needs BLUETOOTH_CONNECT on API 31+ (canRead); open takes the
 * listener to the system's Bluetooth settings for it.
 */
package app.galrator.android.play

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.flow.MutableStateFlow

/** The Bluetooth headphones in use and the ones met before. */
object Headphones {
    /** An immutable value holding an optional name and address, a connected flag and a known count. */
    data class State(val name: String?, val address: String?, val connected: Boolean, val known: Int)

    /** The latest reading (see [check]). */
    val state = MutableStateFlow(State(null, null, false, 0))

    /** Reads the Bluetooth output now connected, remembers it, and publishes the state. */
    fun check(ctx: Context): State {
        val prefs = ctx.getSharedPreferences("headphones", Context.MODE_PRIVATE)
        val device = ctx.getSystemService(AudioManager::class.java)?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            ?.firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || it.type == AudioDeviceInfo.TYPE_BLE_HEADSET }
        val name = device?.productName?.toString()
        // Without the permission the address is not read, so the device is not remembered.
        val address = device?.takeIf { ctx.canRead() }?.address?.takeIf { it.isNotEmpty() }
        if (address != null) prefs.edit().putString(address, name).apply()
        return State(name, address, device != null, prefs.all.size).also { state.value = it }
    }
}

/** Whether headphones' names and addresses may be read (BLUETOOTH_CONNECT on API 31+). */
fun Context.canRead(): Boolean =
    Build.VERSION.SDK_INT < 31 || checkSelfPermission(BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

/** Opens the system's Bluetooth settings, where the device at [address] is set up. */
fun Context.open(address: String?) {
    startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS).putExtra("address", address).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
