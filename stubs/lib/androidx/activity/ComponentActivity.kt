/*
 * Stand-in for androidx.activity's ComponentActivity (Google's Maven repository can't be reached).
 * An android.app.Activity that is also LifecycleOwner, ViewModelStoreOwner and
 * HasDefaultViewModelProviderFactory. setContent keeps the content; the host composes it.
 */
package androidx.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    // The host composes on its own UI thread while the activity lives on the main Looper, so the
    // registry does not insist on one thread.
    private val registry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = registry
    override val viewModelStore: ViewModelStore = ViewModelStore()

    /** Builds view models with a no-argument or an Application constructor, as AndroidX's default factory does. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
            val cls = modelClass.java
            return if (AndroidViewModel::class.java.isAssignableFrom(cls)) {
                cls.getConstructor(Application::class.java).newInstance(application)
            } else {
                cls.getDeclaredConstructor().newInstance()
            }
        }
    }

    /** The content given to setContent; the host composes it. */
    var content: (@Composable () -> Unit)? = null
        internal set

    /** Back callbacks, newest last; back goes to the newest enabled one, else finishes the activity. */
    internal val backCallbacks = mutableListOf<BackCallback>()

    internal class BackCallback(var enabled: Boolean, var onBack: () -> Unit)

    /** Results of activities started for a result (pickers, permission screens), by request code. */
    internal val resultCallbacks = mutableMapOf<Int, (Int, android.content.Intent?) -> Unit>()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) callback.onBack() else finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        resultCallbacks[requestCode]?.invoke(resultCode, data) ?: super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED
        val data = android.content.Intent().putExtra(PERMISSION_GRANTED_EXTRA, granted)
        resultCallbacks[requestCode]?.invoke(android.app.Activity.RESULT_OK, data)
    }

    internal companion object {
        const val PERMISSION_GRANTED_EXTRA = "androidx.activity.permission_granted"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }
    override fun onStart() { super.onStart(); registry.handleLifecycleEvent(Lifecycle.Event.ON_START) }
    override fun onResume() { super.onResume(); registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME) }
    override fun onPause() { registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE); super.onPause() }
    override fun onStop() { registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP); super.onStop() }
    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }
}

/** Draws behind the system bars: the host's screen has none, so nothing is to be done. */
fun ComponentActivity.enableEdgeToEdge() {}
