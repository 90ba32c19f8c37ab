// Stand-in for androidx DataStore internals (DataStoreImpl, State/Data/ReadException/UnInitialized/Final, Message.Update, SimpleActor, AtomicInt, InitializerApi, Preferences, MutablePreferences, EmptySet): only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

import kotlinx.coroutines.ensureActive
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** State. */
abstract class LoadState

/** Data with its version. */
class IndexedLoadState(@JvmField val index: Int) : LoadState()

/** Data with its value. */
class DataState(@JvmField val value: Any?) : LoadState()

/** ReadException. */
class ReadFailedState(@JvmField val readException: Throwable) : LoadState()

/** UnInitialized. */
class UninitializedState : LoadState()

/** Final. */
class FinalState(@JvmField val finalException: Throwable) : LoadState()

/** A state that none of the others matches. */
class InvalidState : LoadState()

/** InitializerApi. */
interface MigrationApi

/** Message.Update. */
class UpdateMessage(
    @JvmField val transform: Any?,
    @JvmField val callerContext: CoroutineContext,
    @JvmField val lastState: LoadState?
)

/** The coordinator.lock { ... } block of an update. */
class UpdateBlock(
    @JvmField val store: DataStoreCore,
    @JvmField val callerContext: CoroutineContext,
    @JvmField val transform: Any?,
    @JvmField val completion: Continuation<Any?>?
)

/** DataStoreImpl. */
class DataStoreCore {
    @JvmField val inMemoryCache = Cache()

    fun coordinator(): Coordinator = Coordinator()

    class Cache {
        fun currentState(): LoadState = UninitializedState()
    }

    class Coordinator {
        fun lock(block: UpdateBlock, continuation: Continuation<Any?>): Any? = null
    }

    companion object {
        @JvmStatic fun initialize(store: DataStoreCore, continuation: Continuation<Any?>): Any? = null

        @JvmStatic fun handleUpdate(store: DataStoreCore, message: UpdateMessage, continuation: Continuation<Any?>): Any? = null
    }
}

/** SimpleActor. */
class ActorLoop(
    @JvmField val remainingMessages: AtomicCounter,
    @JvmField val scope: CoroutineScopeHandle,
    @JvmField val consumer: Any?,
    @JvmField val messageQueue: BufferedChannelCore
)

/** AtomicInt. */
class AtomicCounter(@JvmField val counter: AtomicInteger)

class ValueBox(@JvmField val value: Any?)

/** runMigrations and ensureActive. */
object StoreHelpers {
    @JvmStatic fun runMigrations(migrations: List<*>, api: MigrationApi, continuation: Continuation<Any?>): Any? = null

    @JvmStatic fun ensureActive(context: CoroutineContext) = context.ensureActive()
}

/** Preferences. */
open class PreferenceStore {
    open fun asMap(): Map<Any?, Any?> = emptyMap()
}

/** Preferences.Key. */
class PreferenceKey(@JvmField val name: String)

/** EmptySet. */
object EmptySetValue : Set<Any?> by emptySet()

/** MutablePreferences. */
class MutablePrefs(@JvmField val preferencesMap: MutableMap<Any?, Any?>, @JvmField val startFrozen: Boolean) {
    fun asMap(): Map<Any?, Any?> = preferencesMap
}
