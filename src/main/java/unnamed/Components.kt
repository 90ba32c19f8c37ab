package unnamed

import android.app.Service
import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.dravobex.livewallpaper.ReibuApplication
import java.io.File
import java.util.function.Supplier

// The app's dependency wiring, written by hand: one preferences repository for the app, handed to
// the services, fragments and view models through their components.

interface ComponentHolder {
    fun getComponent(): Any
}

interface FragmentInjector

interface FactoryEntryPoint

/** Builds the application component (variant 7 is the application's). */
class ComponentCreator(@JvmField val variant: Int, @JvmField val application: ReibuApplication) {
    fun create(): AppComponentImpl = AppComponentImpl(application)
}

/** The application component: the single preferences DataStore and its repository. */
class AppComponentImpl(context: Context) {
    private val repository by lazy {
        UserPreferencesRepository(PreferenceDataStoreFactory.create(produceFile = {
            File(context.filesDir, "datastore/user_preferences.preferences_pb")
        }))
    }

    @JvmField val dependencyProvider = Supplier<Any> { repository }

    @JvmField val applicationContext: Context = context

    fun viewModelFactoryParts() = FactoryParts(
        ViewModelKeys(setOf(PickerViewModel::class.java.name, SettingsViewModel::class.java.name)),
        ViewModelComponentBuilder(repository, applicationContext)
    )
}

/** Holds the application's component, or a fragment's, created once on first use. */
class ComponentManager private constructor(private val create: () -> Any) {
    constructor(creator: ComponentCreator) : this({ creator.create() })

    constructor(fragment: Fragment) : this({
        ComponentEntryImpl((fragment.requireActivity().application as ComponentHolder).getComponent() as AppComponentImpl)
    })

    private val created by lazy(create)

    fun getComponent(): Any = created
}

class ServiceComponentImpl(@JvmField val appComponent: AppComponentImpl)

class ServiceComponentManager(private val service: Service) {
    private val created by lazy {
        ServiceComponentImpl((service.application as ComponentHolder).getComponent() as AppComponentImpl)
    }

    fun getComponent(): Any = created
}

/** A fragment's component. */
class ComponentEntryImpl(@JvmField val parentComponent: AppComponentImpl) : FragmentInjector, FactoryEntryPoint

object EntryPointAccessor {
    @JvmStatic fun get(component: Any, entryPoint: Class<*>): Any =
        entryPoint.cast((component as ComponentHolder).getComponent())!!
}

class FactoryParts(@JvmField val keys: ViewModelKeys, @JvmField val builder: ViewModelComponentBuilder)

/** The class names of the view models that the app builds itself. */
class ViewModelKeys(@JvmField val names: Set<String>)

/** Builds the app's view models with their dependencies. */
class ViewModelComponentBuilder(private val repository: UserPreferencesRepository, private val context: Context) {
    fun create(modelClass: Class<*>): ViewModel =
        if (modelClass == PickerViewModel::class.java) PickerViewModel(repository, context) else SettingsViewModel(repository)
}

object Checks {
    @JvmStatic fun checkState(expression: Boolean, message: String) = check(expression) { message }
}
