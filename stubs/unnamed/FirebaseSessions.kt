// Stand-in for Firebase Sessions and firebase-common internals (FirebaseSessions init, SessionsSettings, FirebaseSessionsDependencies, RemoteSettings, SharedSessionRepositoryImpl, JavaDataStorage): only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** JavaDataStorage: the in-edit flag and the store its edits go to. */
class JavaDataStorage(@JvmField val delegate: Store) {
    @JvmField val inEdit: ThreadLocal<Boolean> = ThreadLocal()

    class Store {
        fun updateData(transform: (Any?, Any?) -> Any?, continuation: Continuation<Any?>): Any? = null
    }
}

/** The Java-facing edit callback. */
interface EditAction {
    fun invoke(preferences: MutablePrefs)
}

/** The suspend wrapper around an EditAction. */
class EditTransform(@JvmField val action: EditAction, @JvmField val completion: Continuation<Any?>?) {
    fun invoke(preferences: MutablePrefs, continuation: Continuation<Any?>): Any? {
        action.invoke(preferences)
        return Unit
    }
}

/** The owner of getAllSync: a repository with a preferences DataStore. */
class WallpaperDataSource(@JvmField val preferencesRepository: Repository) {
    class Repository(@JvmField val dataStore: DataStore<Preferences>)
}

/** The FirebaseSessions init lambda's captures. */
class SessionsInitializer(@JvmField val settings: Settings, @JvmField val firebaseApp: App) {
    /** SessionsSettings. */
    class Settings(@JvmField val localOverrideSettings: Source, @JvmField val remoteSettings: Source) {
        fun updateSettings(continuation: Continuation<Any?>): Any? = null
    }

    /** A settings provider. */
    class Source {
        fun sessionEnabled(): Boolean? = null
    }

    /** FirebaseApp. */
    class App {
        @JvmField val lifecycleListeners: MutableList<Any?> = ArrayList()

        /**
         * Never throws here, whereas the real FirebaseApp.checkNotDeleted throws
         * IllegalStateException once the app has been deleted.
         */
        fun checkNotDeleted() {}
    }
}

/** FirebaseSessionsDependencies. */
class SessionsDependencies private constructor() {
    /**
     * Returns an empty map at once, so no subscriber is ever found; the real
     * FirebaseSessionsDependencies suspends until each registered dependency has supplied its
     * subscriber.
     */
    fun getRegisteredSubscribers(continuation: Continuation<Any?>): Any? = emptyMap<Any?, Any?>()

    companion object {
        @JvmField val INSTANCE = SessionsDependencies()
    }
}

/** The holder of a registered SessionSubscriber. */
class SubscriberRegistration(@JvmField val subscriber: Subscriber) {
    interface Subscriber {
        fun isDataCollectionEnabled(): Boolean
    }
}

/** A FirebaseApp lifecycle listener; also a no-when-branch throw helper. */
class SessionsCallbacks(@JvmField val variant: Int) {
    companion object {
        @JvmStatic fun noWhenBranchMatched(): Nothing = throw NoWhenBranchMatchedException()
    }
}

/** RemoteSettings. */
class RemoteSessionSettings(@JvmField val settingsCache: Cache) {
    class Cache {
        fun updateConfigs(configs: SessionConfigs, continuation: Continuation<Any?>): Any? = null
    }

    companion object {
        const val DEFAULT_CACHE_DURATION: Int = 86400
    }
}

/** TimeProvider. */
object SessionClock {
    class Time(@JvmField val millis: Long)

    @JvmStatic fun now(): Time = Time(System.currentTimeMillis())
}

class SessionConfigs(
    @JvmField val sessionsEnabled: Boolean?,
    @JvmField val sessionSamplingRate: Double?,
    @JvmField val sessionTimeoutSeconds: Int?,
    @JvmField val cacheDuration: Int,
    @JvmField val cacheUpdatedTime: Long
)

/** The stored session data. */
class SessionDetails(@JvmField val sessionData: Any?) {
    companion object {
        @JvmStatic fun copyDefault(details: SessionDetails, session: SessionDataManager.Session?, c2: Any?, c3: Any?, mask: Int): SessionDetails =
            details
    }
}

/** SharedSessionRepositoryImpl. */
class SessionDataManager(
    @JvmField val sessionStore: Store,
    @JvmField val sessionGenerator: Generator,
    @JvmField val sessionPublisher: Publisher
) {
    @JvmField var currentSession: SessionDetails? = null

    fun shouldRotate(details: SessionDetails): Boolean = false

    class Store {
        fun updateData(block: SessionUpdateBlock, continuation: Continuation<Any?>): Any? = null
    }

    class Generator {
        /**
         * Every call gives a session with the same fixed id, while the real session generator
         * makes a fresh random id for each new session.
         */
        fun generateNewSession(sessionData: Any?): Session = Session("")
    }

    class Session(@JvmField val sessionId: String)

    class Publisher(@JvmField val backgroundContext: CoroutineContext)

    companion object {
        @JvmStatic fun dispatchSession(manager: SessionDataManager, sessionId: String, origin: SessionOrigin, continuation: Continuation<Any?>): Any? = null
    }
}

/** The session store's update block. */
class SessionUpdateBlock(@JvmField val manager: SessionDataManager, @JvmField val completion: Continuation<Any?>?, @JvmField val variant: Int)

/** The block that publishes a session. */
class PublishSessionBlock(
    @JvmField val publisher: SessionDataManager.Publisher,
    @JvmField val session: SessionDataManager.Session,
    @JvmField val completion: Continuation<Any?>?
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = null
}

enum class SessionOrigin { FALLBACK }

/** launch. */
object CoroutineLaunchers {
    @JvmStatic fun launch(scope: CoroutineScope, context: TaskContext?, start: CoroutineStart?, block: Function2<*, *, *>, mask: Int) =
        TaskLauncher.launch(scope, context, start, block, mask)
}

/** CoroutineScope(context). */
object CoroutineScopes {
    @JvmStatic fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}
