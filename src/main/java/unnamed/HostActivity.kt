package unnamed

import android.app.Application
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dravobex.livewallpaper.R
import com.dravobex.livewallpaper.ui.FragmentPicker
import com.google.android.material.color.DynamicColors

/** The launcher activity: hosts the picker, and the menus its fragments register. */
class HostActivity : AppCompatActivity() {
    @JvmField val menuRegistry = MenuRegistry(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, FragmentPicker()).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuRegistry.containers.keys.forEach { it.onCreateMenu(menu, menuInflater) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        menuRegistry.containers.keys.any { it.onMenuItemSelected(item) } || super.onOptionsItemSelected(item)
}

/** The menu providers shown in an activity's menu, each with the lifecycle it lives for. */
class MenuRegistry(private val activity: AppCompatActivity) {
    @JvmField val containers = HashMap<MenuCallback, ObserverContainer>()

    fun invalidate() = activity.invalidateOptionsMenu()

    fun remove(provider: MenuCallback) {
        containers.remove(provider)?.let { it.lifecycle.removeObserver(it.observer) }
        invalidate()
    }
}

/** A provider's lifecycle and the observer that drops the provider when it ends. */
class ObserverContainer(@JvmField val lifecycle: LifecycleTracker, @JvmField var observer: LifecycleObserver?) {
    init {
        lifecycle.addObserver(observer)
    }
}

/** Shows a newly registered provider's items, and removes the provider when its lifecycle ends. */
class MenuCleanupObserver(private val registry: MenuRegistry, private val provider: MenuCallback) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) registry.invalidate()
        if (event == Lifecycle.Event.ON_DESTROY) registry.remove(provider)
    }
}

/** App setup at start: dynamic colours where the platform has them. */
object AppSetup {
    @JvmStatic fun apply(application: Application) {
        DynamicColors.applyToActivitiesIfAvailable(application)
    }
}

/** The picker's options menu (variant 1): its item opens the settings screen. */
class MenuCallback(@JvmField val variant: Int, @JvmField val picker: FragmentPicker) {
    fun onCreateMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.menu_picker, menu)

    fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_settings) return false
        picker.parentFragmentManager.beginTransaction()
            .replace(R.id.container, com.dravobex.livewallpaper.ui.FragmentSettings())
            .addToBackStack(null)
            .commit()
        return true
    }
}
