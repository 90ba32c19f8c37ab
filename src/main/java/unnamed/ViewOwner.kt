package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

// Fragment and view-model plumbing under the names the fragments use.

/** A fragment view's lifecycle owner; initialize() makes its lifecycle readable. */
class ViewOwner(@JvmField val owner: LifecycleOwner) {
    @JvmField var lifecycle: LifecycleTracker? = null

    fun initialize() {
        if (lifecycle == null) lifecycle = LifecycleTracker(owner.lifecycle)
    }
}

class LifecycleTracker(@JvmField val lifecycle: Lifecycle) {
    fun addObserver(observer: LifecycleObserver?) = observer?.let { lifecycle.addObserver(it) }
    fun removeObserver(observer: LifecycleObserver?) = observer?.let { lifecycle.removeObserver(it) }
}

/** The context a fragment hands out: its host's context, wrapped. */
class FragmentContext(base: Context, @JvmField val fragment: Fragment) : ContextWrapper(base) {
    constructor(inflater: LayoutInflater, fragment: Fragment) : this(inflater.context, fragment)
}

object ViewLookup {
    @JvmStatic fun findChildViewById(root: View, id: Int): View? = root.findViewById(id)
}

object ErrorUtils {
    @JvmStatic fun fail(message: String): Nothing = throw NullPointerException(message)
}

object ThreadSafetyMode {
    @JvmField val NONE = LazyThreadSafetyMode.NONE
}

class LazyValue(mode: LazyThreadSafetyMode, initializer: () -> Any?) : Lazy<Any?> by lazy(mode, initializer)

object Lazies {
    @JvmStatic fun create(mode: LazyThreadSafetyMode, initializer: () -> Any?) = LazyValue(mode, initializer)
}

class ClassReference(@JvmField val kotlinClass: KClass<out ViewModel>)

object ClassReferences {
    @JvmStatic fun of(modelClass: Class<out ViewModel>) = ClassReference(modelClass.kotlin)
}

/** viewModels() owner producers: 0 the fragment itself, 1 the owner from another producer. */
class OwnerSupplier(@JvmField val variant: Int, @JvmField val captured: Any?) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = if (variant == 0) captured else (captured as () -> Any?).invoke()
}

/** viewModels() producers over the lazy owner: 0 its store, 1 its creation extras. */
class LazyOwnerAccessor(@JvmField val owner: LazyValue, @JvmField val variant: Int) : () -> Any {
    override fun invoke(): Any {
        val store = owner.value as ViewModelStoreOwner
        return if (variant == 0) store.viewModelStore
        else (store as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}

/** viewModels() factory producer: the owner's default factory, else the fragment's. */
class LazyFactoryAccessor(@JvmField val fragment: Fragment, @JvmField val owner: LazyValue, @JvmField val variant: Int) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
}

/** A view model created on first use (androidx ViewModelLazy). */
@Suppress("UNCHECKED_CAST")
class LazyViewModel(
    modelClass: ClassReference,
    storeProducer: () -> Any,
    factoryProducer: () -> ViewModelProvider.Factory,
    extrasProducer: () -> Any
) : Lazy<ViewModel> by ViewModelLazy(
    modelClass.kotlinClass,
    storeProducer as () -> androidx.lifecycle.ViewModelStore,
    factoryProducer,
    extrasProducer as () -> CreationExtras
)
