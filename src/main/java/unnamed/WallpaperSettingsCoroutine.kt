/*
 * Runs many small two-argument suspend lambdas through one SuspendLambda subclass, where caseIndex
 * picks which private body runs. invoke builds a fresh instance through create, binding the call's
 * argument according to the case, and then runs its invokeSuspend. invokeSuspend sends control to
 * one body. Each body reads its inputs from receiver and captured and stores the next resume label
 * in state before any call that may suspend. When such a call returns COROUTINE_SUSPENDED, the
 * body passes it up and is later re-entered with the callee's result. The bodies cover constraint
 * tracking, flow forwarding, preference-store updates, session settings, imported-file cleanup,
 * image checks and wallpaper settings collection.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package unnamed

import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Movie
import android.net.Uri
import android.os.Build
import android.util.Log
import com.dravobex.livewallpaper.service.ImageWallpaperService
import com.dravobex.livewallpaper.service.VideoWallpaperService
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Several two-argument suspend lambdas sharing one class; [caseIndex] selects the body.
 */
internal class WallpaperSettingsCoroutine(
    var receiver: Any?,
    val captured: Any?,
    completion: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {

    /**
     * Resume label of the running body. It is 0 on first entry; each body sets it just before a
     * possibly suspending call, so the next invokeSuspend enters the branch that consumes that
     * call's result.
     */
    var state: Int = 0

    /**
     * Leaves receiver null. create uses it for cases whose receiver is filled in right afterwards
     * with the call argument, and for case 20, whose receiver is only used later to hold the
     * consumer during a receive.
     */
    constructor(captured: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(null, captured, completion, caseIndex)

    /**
     * Casts the second argument to a continuation and builds a new instance from the first
     * argument through create. It runs that instance from state 0 with a Unit result. The return
     * is the body's value or COROUTINE_SUSPENDED; the state of this instance itself is not
     * touched.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as WallpaperSettingsCoroutine).invokeSuspend(Result.success(Unit))

    /**
     * Returns a new instance on each call, so repeated or overlapping invocations keep separate
     * state and receiver values.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        // Chooses which fields the new instance inherits. An index outside the listed ones copies
        // receiver and captured and is rewritten to 27, which invokeSuspend routes to
        // runKeyedTask.
        val created = when (caseIndex) {
            // These lambdas take the invocation argument as their receiver
            0, 1, 2, 3, 7, 10, 12, 17, 18, 23 ->
                WallpaperSettingsCoroutine(captured, continuation, caseIndex).also { it.receiver = value }
            // Case 20 drops the call argument and keeps only captured, the actor it drains.
            20 -> WallpaperSettingsCoroutine(captured, continuation, 20)
            // These cases keep the template's receiver and captured unchanged, and the call
            // argument is not stored.
            4, 5, 6, 8, 9, 11, 13, 14, 15, 16, 19, 21, 22, 24, 25, 26 ->
                WallpaperSettingsCoroutine(receiver, captured, continuation, caseIndex)
            else -> WallpaperSettingsCoroutine(receiver, captured, continuation, 27)
        }
        return created
    }

    /**
     * Each body is re-entered here after every suspension of its own calls. caseIndex must
     * therefore stay fixed for the life of an instance. Any index not listed, including 27, runs
     * runKeyedTask.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (caseIndex) {
            0 -> trackConstraints(result)
            1 -> collectIntoChannel(result)
            2 -> collectUpstream(result)
            3 -> sendBlocking(result)
            4 -> deleteUnusedImports(result)
            5 -> invokeWithInput(result)
            6 -> invokeWithValue(result)
            7 -> runMigrations(result)
            8 -> applyUpdate(result)
            9 -> invokeWithData(result)
            10 -> handleUpdateMessage(result)
            11 -> registerSessionsLifecycle(result)
            12 -> forwardCombined(result)
            13 -> collectImageSettings(result)
            14 -> editGuarded(result)
            15 -> importUri(result)
            16 -> reportNetworkTimeout(result)
            17 -> transformPreferences(result)
            18 -> storeRemoteSettings(result)
            19 -> updateSessionOnForeground(result)
            20 -> consumeActorMessages(result)
            21 -> handleRequest(result)
            22 -> runCleanup(result)
            23 -> emitValue(result)
            24 -> updatePreferences(result)
            25 -> checkImageDecodable(result)
            26 -> collectVideoSettings(result)
            else -> runKeyedTask(result)
        }

    /**
     * Producer body. It registers a listener on the controller's tracker and at once sends the
     * current constraint state to the channel. It then suspends in awaitClose until the channel
     * closes, with a close action built from the controller and the listener.
     */
    private fun trackConstraints(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val scope = receiver as ProducerChannel
                val controller = captured as ConstraintController
                val listener = TrackerListener(controller, scope)
                val tracker = controller.tracker
                // Adding the listener and the first-listener start share the tracker lock, so two
                // concurrent registrations cannot both see a size of 1.
                synchronized(tracker.lock) {
                    // When add reports no change, nothing is started and nothing is sent to this
                    // channel.
                    if (tracker.listeners.add(listener)) {
                        // The first listener starts tracking with the current system state
                        if (tracker.listeners.size == 1) {
                            tracker.currentState = tracker.readSystemState()
                            WorkLogger.get().debug(
                                ConstraintTrackerLog.TAG,
                                tracker.javaClass.simpleName + ": initial state = " + tracker.currentState
                            )
                            tracker.startTracking()
                        }
                        // isConstrained true gives ConstraintsNotMet carrying the controller's
                        // reason; false gives the shared ConstraintsMet instance.
                        val constraintsState: ConstraintsState = if (controller.isConstrained(tracker.currentState)) {
                            ConstraintsNotMet(controller.reason())
                        } else {
                            ConstraintsMet.INSTANCE
                        }
                        // trySend does not suspend, which is required inside a synchronized block;
                        // a suspending send cannot be used there.
                        scope.trySend(constraintsState)
                    }
                }
                val closeAction = ConstraintControllerBlock(controller, 0, listener)
                // Set before awaitClose, so a resume lands in branch 1, which only rethrows a
                // failure and then finishes with Unit.
                state = 1
                if (ChannelProducers.awaitClose(scope, closeAction, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                // Reached when state holds a label this body never sets, for example a resume
                // before the first invocation.
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Producer body. It lets the captured source collect into the producer channel and finishes
     * with Unit once collectTo returns or resumes without error.
     */
    private fun collectIntoChannel(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val scope = receiver as ProducerChannel
                val source = captured as FlowChannelSource
                state = 1
                if (source.collectTo(scope, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Collects the source's upstream into the FlowEmitter passed as the call argument. The
     * upstream must be a DataFlow, or the cast throws ClassCastException.
     */
    private fun collectUpstream(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val collector = receiver as FlowEmitter
                val source = captured as FlowChannelSource
                state = 1
                val collected = (source.upstream as DataFlow).collect(collector, this)
                if (collected === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Sends Unit through the captured sender and returns the outcome wrapped in
     * ChannelResultHolder rather than throwing. A success holds Unit; a thrown error becomes
     * ClosedChannelResult carrying the exception.
     */
    private fun sendBlocking(result: Result<Any?>): Any? {
        val outcome: Result<Any?>
        when (state) {
            0 -> {
                result.getOrThrow()
                val sender = captured as MessageSender
                // The try covers the direct call, and branch 1 covers a later resume. A failure
                // from either path is captured the same way.
                outcome = try {
                    state = 1
                    if (sender.send(this, Unit) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    Result.success(Unit)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            }
            1 -> outcome = try {
                result.getOrThrow()
                Result.success(Unit)
            } catch (e: Throwable) {
                Result.failure(e)
            }
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        // Example: if send fails with a closed-channel exception e, holder becomes
        // ClosedChannelResult(e); on success it stays Unit.
        var holder: Any = Unit
        if (outcome.isFailure) {
            holder = ClosedChannelResult(outcome.exceptionOrNull())
        }
        return ChannelResultHolder(holder)
    }

    /**
     * Reads the stored collection of paths from the repository's store and adds the captured path
     * to it. It then deletes each regular file under import/image and import/video whose path is
     * not in that set.
     */
    private fun deleteUnusedImports(result: Result<Any?>): Any? {
        val cleaner = receiver as ImportCleaner
        val stored: Any?
        when (state) {
            0 -> {
                result.getOrThrow()
                val repository = cleaner.repository
                state = 1
                val data = repository.dataStore.data
                // first suspends until the mapped flow emits once. Its value must be a Collection,
                // or the cast after the when fails.
                stored = CoroutineHelpers.first(MappedPreferencesFlow(data, 9), this)
                if (stored === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> stored = result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        // Example: stored [a, b] plus captured c gives keep {a, b, c}. A file whose path is d in
        // either folder is deleted. Paths are compared as exact strings against File.path.
        val keep = ((stored as Collection<*>) + (captured as String)).toSet()
        val context = cleaner.context
        // Missing folders are created first, so a fresh install has both directories and listFiles
        // normally returns an array.
        val imageDir = File(context.filesDir.path + "/import/image")
        if (!imageDir.isDirectory) {
            imageDir.mkdirs()
        }
        val videoDir = File(context.filesDir.path + "/import/video")
        if (!videoDir.isDirectory) {
            videoDir.mkdirs()
        }
        // Remove imported files that are no longer referenced
        for (dir in listOf(imageDir, videoDir)) {
            val files = dir.listFiles()
            // listFiles returns null when the directory cannot be read; such a directory is
            // skipped without error.
            if (files != null) {
                for (file in files) {
                    // Subdirectories are never removed, and the Boolean from delete is ignored, so
                    // a failed delete is silent.
                    if (file.isFile && !keep.contains(file.path)) {
                        file.delete()
                    }
                }
            }
        }
        return Unit
    }

    /**
     * Calls the receiver as a suspend function with captured as its argument. It returns that
     * function's result, or the value it later resumes with, unchanged.
     */
    private fun invokeWithInput(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val block = receiver as (Any?, Any?) -> Any?
                state = 1
                // Returning the call directly passes COROUTINE_SUSPENDED upward when the block
                // suspends; the resumed value then comes back through branch 1.
                return block.invoke(captured, this)
            }
            1 -> return result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
    }

    /**
     * Works like invokeWithInput, but first unwraps ValueBox.value and passes that value to the
     * block.
     */
    private fun invokeWithValue(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val block = receiver as (Any?, Any?) -> Any?
                val value = (captured as ValueBox).value
                state = 1
                return block.invoke(value, this)
            }
            1 -> return result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
    }

    /**
     * Runs the captured migration list against the receiver api and finishes with Unit once all of
     * them have completed or resumed.
     */
    private fun runMigrations(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val api = receiver as MigrationApi
                val migrations = captured as List<*>
                state = 1
                if (StoreHelpers.runMigrations(migrations, api, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Applies the captured update message to the store. With data already cached, it runs the
     * update under the coordinator lock. After a failed read that is the one the message saw, it
     * first initializes the store and then takes the lock. A FinalState rethrows its stored
     * exception.
     */
    private fun applyUpdate(result: Result<Any?>): Any? {
        val message = captured as UpdateMessage
        val store = receiver as DataStoreCore
        when (state) {
            0 -> {
                result.getOrThrow()
                val current = store.inMemoryCache.currentState()
                if (current is DataState) {
                    val transform = message.transform
                    val callerContext = message.callerContext
                    state = 1
                    // The lock's result, or COROUTINE_SUSPENDED, is returned directly; a resume
                    // lands in state 1, which returns the resumed value as the final result.
                    return store.coordinator().lock(UpdateBlock(store, callerContext, transform, null), this)
                }
                // Data, failed-read and uninitialized states continue toward the lock. A
                // FinalState throws, and the other states are passed to the failure helpers
                // without reaching the lock.
                if (current !is ReadFailedState && current !is UninitializedState) {
                    if (current is FinalState) {
                        throw current.finalException
                    }
                    if (current is InvalidState) {
                        Failures.illegalState("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    } else {
                        SessionsCallbacks.noWhenBranchMatched()
                    }
                    return null
                }
                // A failed read is retried only if it is the state the update was issued against
                if (current !== message.lastState) {
                    throw (current as ReadFailedState).readException
                }
                // After initialization resumes in state 2, control falls to the shared tail below,
                // which takes the lock under state 3.
                state = 2
                if (DataStoreCore.initialize(store, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            // Both labels follow a lock call, so the lock's result is this body's result.
            1, 3 -> return result.getOrThrow()
            2 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        val transform = message.transform
        val callerContext = message.callerContext
        state = 3
        return store.coordinator().lock(UpdateBlock(store, callerContext, transform, null), this)
    }

    /**
     * Works like invokeWithInput, but passes the value of the captured DataState to the block.
     */
    private fun invokeWithData(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val block = receiver as (Any?, Any?) -> Any?
                val value = (captured as DataState).value
                state = 1
                return block.invoke(value, this)
            }
            1 -> return result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
    }

    /**
     * Hands the update message from the call argument to the captured store's handleUpdate and
     * finishes with Unit.
     */
    private fun handleUpdateMessage(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val message = receiver as UpdateMessage
                val store = captured as DataStoreCore
                state = 1
                if (DataStoreCore.handleUpdate(store, message, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Fetches the registered subscribers and stops if none has data collection enabled. Otherwise
     * it refreshes the settings, then adds a lifecycle listener to the app only when sessions are
     * enabled. Labels: 0 for the start, 1 after subscribers resolve, 2 after updateSettings.
     */
    private fun registerSessionsLifecycle(result: Result<Any?>): Any? {
        val sessions = receiver as SessionsInitializer
        val settings = sessions.settings
        // State 2 skips the subscriber step, because updateSettings has already run and only its
        // result needs checking.
        if (state != 2) {
            val subscribers: Any?
            when (state) {
                0 -> {
                    result.getOrThrow()
                    state = 1
                    subscribers = SessionsDependencies.INSTANCE.getRegisteredSubscribers(this)
                    if (subscribers === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                1 -> subscribers = result.getOrThrow()
                else -> {
                    Failures.illegalState(RESUME_BEFORE_INVOKE)
                    return null
                }
            }
            // An empty map also means no collecting subscriber, so the body logs and returns
            // early.
            val anyCollecting = (subscribers as Map<*, *>).values.any {
                (it as SubscriberRegistration).subscriber.isDataCollectionEnabled()
            }
            if (!anyCollecting) {
                Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
                return Unit
            }
            state = 2
            if (settings.updateSettings(this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        } else {
            result.getOrThrow()
        }
        // A local override wins over the remote setting; enabled when neither is set
        val enabled = settings.localOverrideSettings.sessionEnabled()
            ?: settings.remoteSettings.sessionEnabled()
            ?: true
        // Example: local null and remote false give false, which only logs; local true wins over
        // remote false; both null give true.
        if (!enabled) {
            Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events.")
        } else {
            val app = sessions.firebaseApp
            val listener = SessionsCallbacks(2)
            app.checkNotDeleted()
            app.lifecycleListeners.add(listener)
        }
        return Unit
    }

    /**
     * Producer body. It collects the captured combined flow with a forwarding collector bound to
     * the producer channel.
     */
    private fun forwardCombined(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val scope = receiver as ProducerChannel
                val combined = captured as CombinedFlow
                val collector = ForwardingCollector(1, scope)
                state = 1
                if (combined.collect(collector, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Combines two views of the same preference data: mapping 2 and the image wallpaper settings
     * for this engine's preview mode. It then forwards each combined value to the engine through a
     * collector, and collection runs until the flow completes or fails.
     */
    private fun collectImageSettings(result: Result<Any?>): Any? {
        val engine = captured as ImageWallpaperEngine
        val wallpaperService = receiver as ImageWallpaperService
        when (state) {
            0 -> {
                result.getOrThrow()
                val repository = wallpaperService.userPreferencesRepository
                // distinctUntilChanged drops equal consecutive values, so a new combination is
                // produced only when one side actually changes.
                val settings = CoroutineHelpers.distinctUntilChanged(MappedPreferencesFlow(repository.dataStore.data, 2))
                val repository2 = wallpaperService.userPreferencesRepository
                val preview = engine.isPreview
                val type = WallpaperType.IMAGE
                val format = SettingsFormats.DEFAULT
                val wallpaperSettings = CoroutineHelpers.distinctUntilChanged(
                    WallpaperSettingsFlow(repository2.dataStore.data, preview, type, format)
                )
                val transform = CombineTransform(3, null, 0)
                val combined = CoroutineHelpers.buffered(CombinedFlow(settings, wallpaperSettings, transform, 0))
                val collector = ForwardingCollector(3, engine)
                state = 1
                if ((combined as CollectableFlow).collect(collector, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Runs an edit through the delegate store while inEdit is true, so a call made from inside the
     * edit callback is rejected. inEdit is reset on every exit: a failing call, a failed resume, a
     * failed cast or success.
     */
    private fun editGuarded(result: Result<Any?>): Any? {
        val storage = receiver as JavaDataStorage
        val inEdit = storage.inEdit
        var updated: Any? = null
        when (state) {
            0 -> {
                result.getOrThrow()
                // Only an explicit true counts as being in an edit; null or false lets the edit
                // start.
                if (inEdit.get() == true) {
                    Failures.illegalState("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                    return null
                }
                inEdit.set(true)
                try {
                    val store = storage.delegate
                    val transform = EditTransform(captured as EditAction, null)
                    state = 1
                    // The update is a case 17 lambda wrapping the EditTransform. updateData calls
                    // it with the current preferences, and transformPreferences then edits and
                    // returns a copy.
                    updated = store.updateData(WallpaperSettingsCoroutine(transform, null, 17), this)
                    if (updated === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    inEdit.set(false)
                    throw e
                }
            }
            1 -> try {
                updated = result.getOrThrow()
            } catch (e: Throwable) {
                inEdit.set(false)
                throw e
            }
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        // A result that is not MutablePrefs fails this cast, and the flag is cleared before the
        // error is rethrown.
        val preferences = try {
            updated as MutablePrefs
        } catch (e: Throwable) {
            inEdit.set(false)
            throw e
        }
        inEdit.set(false)
        return preferences
    }

    /**
     * Passes the captured URI to the request's importer and finishes with Unit when the import
     * returns or resumes.
     */
    private fun importUri(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val importer = (receiver as ImportRequest).importer
                val uri = captured as Uri
                state = 1
                if (importer.importUri(uri, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Waits 1000 ms, then logs that no network callback arrived and sends ConstraintsNotMet with
     * reason 7 to the captured channel. A cancellation during the delay rethrows in branch 1
     * before anything is sent.
     */
    private fun reportNetworkTimeout(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                state = 1
                if (CoroutineHelpers.delay(1000L, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        WorkLogger.get().debug(
            NetworkConstraintLog.TAG,
            "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
        )
        (captured as ProducerChannel).trySend(ConstraintsNotMet(7))
        return Unit
    }

    /**
     * Copies the incoming preferences into a new MutablePrefs backed by a new LinkedHashMap and
     * lets the EditTransform change that copy. The copy is returned, so the map passed in by
     * updateData is not changed.
     */
    private fun transformPreferences(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val source = (receiver as MutablePrefs).asMap()
                val copy = MutablePrefs(LinkedHashMap(source), false)
                val transform = captured as EditTransform
                // The copy is kept in receiver so it survives a suspension inside the transform
                // and can be returned from branch 1.
                receiver = copy
                state = 1
                if (transform.invoke(copy, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return copy
            }
            1 -> {
                val copy = receiver as MutablePrefs
                result.getOrThrow()
                return copy
            }
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
    }

    /**
     * Parses the app_quality object of the fetched JSON into four optional values and stores them
     * with the fetch time in the settings cache. Missing keys stay null. After a JSONException,
     * the values parsed before it are kept and the error is logged.
     */
    private fun storeRemoteSettings(result: Result<Any?>): Any? {
        val remoteSettings = captured as RemoteSessionSettings
        when (state) {
            0 -> {
                result.getOrThrow()
                val json = receiver as JSONObject
                Log.d("FirebaseSessions", "Fetched settings: $json")
                var sessionsEnabled: Boolean? = null
                var samplingRate: Double? = null
                var sessionTimeoutSeconds: Int? = null
                var cacheDuration: Int? = null
                if (json.has("app_quality")) {
                    val appQuality = json.get("app_quality") as JSONObject
                    try {
                        sessionsEnabled = if (appQuality.has("sessions_enabled")) {
                            appQuality.get("sessions_enabled") as Boolean
                        } else {
                            null
                        }
                        samplingRate = if (appQuality.has("sampling_rate")) {
                            (appQuality.get("sampling_rate") as Number).toDouble()
                        } else {
                            null
                        }
                        sessionTimeoutSeconds = if (appQuality.has("session_timeout_seconds")) {
                            (appQuality.get("session_timeout_seconds") as Number).toInt()
                        } else {
                            null
                        }
                        cacheDuration = if (appQuality.has("cache_duration")) {
                            (appQuality.get("cache_duration") as Number).toInt()
                        } else {
                            null
                        }
                    } catch (e: JSONException) {
                        Log.e("FirebaseSessions", "Error parsing the configs remotely fetched: ", e)
                    }
                }
                val cache = remoteSettings.settingsCache
                // Without a cache_duration key, or when parsing failed before reaching it, the
                // default duration is stored.
                val duration = cacheDuration ?: RemoteSessionSettings.DEFAULT_CACHE_DURATION
                val fetchedAt = SessionClock.now().millis
                val configs = SessionConfigs(sessionsEnabled, samplingRate, sessionTimeoutSeconds, duration, fetchedAt)
                state = 1
                if (cache.updateConfigs(configs, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Updates the stored session data. If that throws an Exception, it logs the error. Then, when
     * the manager says the session should rotate, it builds a new session in memory, launches its
     * publication and dispatches the new id with FALLBACK origin.
     */
    private fun updateSessionOnForeground(result: Result<Any?>): Any? {
        val details = captured as SessionDetails
        val manager = receiver as SessionDataManager
        // Only Exception is captured; any other Throwable propagates out of the body unchanged.
        var failure: Exception? = null
        when (state) {
            0 -> {
                result.getOrThrow()
                try {
                    val store = manager.sessionStore
                    val block = SessionUpdateBlock(manager, null, 1)
                    state = 1
                    if (store.updateData(block, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } catch (e: Exception) {
                    failure = e
                }
            }
            1 -> try {
                result.getOrThrow()
            } catch (e: Exception) {
                failure = e
            }
            // State 2 follows dispatchSession. In this re-entry failure is null, so the tail skips
            // the fallback and returns Unit.
            2 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        val error = failure
        if (error != null) {
            Log.d("FirebaseSessions", "App foregrounded, failed to update data. Message: " + error.message)
            // Fall back to an in-memory session when the stored data cannot be updated
            if (manager.shouldRotate(details)) {
                val session = manager.sessionGenerator.generateNewSession(details.sessionData)
                manager.currentSession = SessionDetails.copyDefault(details, session, null, null, 4)
                val publisher = manager.sessionPublisher
                // The launched job is not kept or awaited, so publication runs alongside the
                // dispatch below.
                CoroutineLaunchers.launch(
                    CoroutineScopes.create(publisher.backgroundContext),
                    null,
                    null,
                    PublishSessionBlock(publisher, session, null),
                    3
                )
                val sessionId = session.sessionId
                val origin = SessionOrigin.FALLBACK
                state = 2
                if (SessionDataManager.dispatchSession(manager, sessionId, origin, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
        }
        return Unit
    }

    /**
     * Drains the actor's queue. Each received message goes to the consumer lambda, and
     * remainingMessages is decremented after each one; the body returns Unit when that counter
     * reaches zero. receiver holds the consumer while a receive is suspended (state 1), and state
     * 2 resumes after a consumer call.
     */
    private fun consumeActorMessages(result: Result<Any?>): Any? {
        val actor = captured as ActorLoop
        when (state) {
            0 -> {
                result.getOrThrow()
                // The loop runs only when the counter is positive on entry.
                if (actor.remainingMessages.counter.get() <= 0) {
                    Failures.illegalState("Check failed.")
                    return null
                }
            }
            1 -> {
                // Resume after a suspended receive: the result is the message, and the consumer
                // saved in receiver is restored.
                val consumer = receiver as WallpaperSettingsCoroutine
                val message = result.getOrThrow()
                // receiver is cleared before the consumer runs, so the instance does not keep the
                // consumer referenced while suspended in it.
                receiver = null
                state = 2
                if (consumer.invoke(message, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                if (actor.remainingMessages.counter.decrementAndGet() == 0) {
                    return Unit
                }
            }
            2 -> {
                result.getOrThrow()
                if (actor.remainingMessages.counter.decrementAndGet() == 0) {
                    return Unit
                }
            }
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        while (true) {
            // The scope's context is checked before every receive, so a cancelled actor stops
            // before taking another message.
            StoreHelpers.ensureActive(actor.scope.context())
            val consumer = actor.consumer as WallpaperSettingsCoroutine
            val channel = actor.messageQueue
            receiver = consumer
            state = 1
            val receivers = BufferedChannelCore.RECEIVERS
            val receiveSegment = BufferedChannelCore.RECEIVE_SEGMENT
            var segment = receiveSegment.get(channel) as ChannelSegment
            var message: Any? = null
            var received = false
            // Receive the next message, suspending only when no sender is waiting
            while (!channel.isClosedForReceive()) {
                // Each attempt claims the next receive slot, and the counter maps to a segment and
                // a cell. For example, if the segment size were 32, counter 70 would give segment
                // 2, index 6.
                val counter = receivers.getAndIncrement(channel)
                val segmentId = counter / ChannelConstants.SEGMENT_SIZE
                val index = (counter % ChannelConstants.SEGMENT_SIZE).toInt()
                if (segment.id != segmentId) {
                    // When the segment cannot be found, the loop claims a new slot instead of
                    // using this one.
                    segment = channel.findSegmentReceive(segmentId, segment) ?: continue
                }
                val cell = channel.updateCellReceive(segment, index, counter, null)
                // With a null waiter, a plain SUSPEND is not an allowed answer, so it is reported
                // as an illegal state.
                if (cell === ChannelConstants.SUSPEND) {
                    Failures.illegalState("unexpected")
                    return null
                }
                // FAILED means the cell cannot be used. The previous segment is cleaned only when
                // senders have already passed this slot, and then a new slot is tried.
                if (cell === ChannelConstants.FAILED) {
                    if (counter < channel.sendersCounter()) {
                        segment.cleanPrev()
                    }
                    continue
                }
                // SUSPEND_NO_WAITER means no element is ready yet; the same cell is retried with a
                // real continuation in suspendReceive.
                message = if (cell === ChannelConstants.SUSPEND_NO_WAITER) {
                    suspendReceive(channel, segment, index, counter)
                } else {
                    segment.cleanPrev()
                    cell
                }
                received = true
                break
            }
            // The loop ends without a message only when the channel is closed for receive, and
            // that case throws the channel's receive exception.
            if (!received) {
                throw channel.receiveException()
            }
            // receiver still holds the consumer and state is 1, so a later resume continues in
            // branch 1 with the message.
            if (message === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            receiver = null
            state = 2
            if (consumer.invoke(message, this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // Example: a counter at 3 becomes 2 and the loop repeats; at 1 it becomes 0 and the
            // body returns Unit.
            if (actor.remainingMessages.counter.decrementAndGet() == 0) {
                return Unit
            }
        }
    }

    /**
     * Parks this coroutine on the given cell by retrying it with a cancellable continuation. If
     * the cell suspends, cancellation handling is registered. If an element is found, the
     * continuation is resumed at once. getResult then returns either the element or
     * COROUTINE_SUSPENDED.
     */
    private fun suspendReceive(
        channel: BufferedChannelCore,
        segment: ChannelSegment,
        index: Int,
        counter: Long
    ): Any? {
        // intercepted wraps this continuation with its dispatcher, so a resume from a sender runs
        // in this coroutine's context.
        val continuation = CancellableContinuations.getOrCreate(this.intercepted())
        try {
            run attempt@{
                var outcome = channel.updateCellReceive(segment, index, counter, continuation)
                if (outcome === ChannelConstants.SUSPEND) {
                    // The continuation stays suspended; the cell and index are registered with it
                    // for cancellation before leaving the attempt.
                    continuation.invokeOnCancellation(segment, index)
                    return@attempt
                }
                // When the original cell fails, fresh slots are claimed in a loop, as in
                // consumeActorMessages, until one suspends, yields an element or finds the channel
                // closed.
                if (outcome === ChannelConstants.FAILED) {
                    if (counter < channel.sendersCounter()) {
                        segment.cleanPrev()
                    }
                    var current = BufferedChannelCore.RECEIVE_SEGMENT.get(channel) as ChannelSegment
                    while (true) {
                        if (channel.isClosedForReceive()) {
                            // A closed channel resumes the continuation with the receive
                            // exception, so the failure reaches the caller through getResult
                            // instead of a throw here.
                            continuation.resumeWith(Result.failure<Any?>(channel.receiveException()))
                            return@attempt
                        }
                        val nextCounter = BufferedChannelCore.RECEIVERS.getAndIncrement(channel)
                        val segmentId = nextCounter / ChannelConstants.SEGMENT_SIZE
                        val nextIndex = (nextCounter % ChannelConstants.SEGMENT_SIZE).toInt()
                        if (current.id != segmentId) {
                            current = channel.findSegmentReceive(segmentId, current) ?: continue
                        }
                        outcome = channel.updateCellReceive(current, nextIndex, nextCounter, continuation)
                        if (outcome === ChannelConstants.SUSPEND) {
                            continuation.invokeOnCancellation(current, nextIndex)
                            return@attempt
                        }
                        if (outcome === ChannelConstants.FAILED) {
                            if (nextCounter < channel.sendersCounter()) {
                                current.cleanPrev()
                            }
                            continue
                        }
                        // A waiter was supplied, so SUSPEND_NO_WAITER is not a valid outcome at
                        // this point.
                        if (outcome === ChannelConstants.SUSPEND_NO_WAITER) {
                            throw IllegalStateException("unexpected")
                        }
                        current.cleanPrev()
                        break
                    }
                } else {
                    segment.cleanPrev()
                }
                // Reached with an element from the first cell or from the retry loop; resuming now
                // lets getResult return it without suspending.
                continuation.resume(outcome, null)
            }
        } catch (e: Throwable) {
            // On any exception, the claimed continuation is released before the error is rethrown.
            continuation.releaseClaimedReusableContinuation()
            throw e
        }
        return continuation.getResult()
    }

    /**
     * Passes the captured payload to the handler of the RequestHolder and returns the handler's
     * result directly, or COROUTINE_SUSPENDED.
     */
    private fun handleRequest(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val handler = (receiver as RequestHolder).handler
                val payload = captured as RequestPayload
                state = 1
                return handler.handle(payload, this)
            }
            1 -> return result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
    }

    /**
     * Executes the cleanup job and completes the captured signal on every path: success, failure
     * before or after suspension, or a result that is not a Set. The body then returns Unit or
     * rethrows.
     */
    private fun runCleanup(result: Result<Any?>): Any? {
        val signal = captured as CompletionSignal
        var outcome: Any? = null
        when (state) {
            0 -> {
                result.getOrThrow()
                try {
                    val job = receiver as CleanupJob
                    state = 1
                    outcome = CleanupJob.execute(job, this)
                    if (outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    signal.complete()
                    throw e
                }
            }
            1 -> try {
                outcome = result.getOrThrow()
            } catch (e: Throwable) {
                signal.complete()
                throw e
            }
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        try {
            // The cast only checks that the job produced a Set; the set itself is discarded.
            outcome as Set<*>
        } catch (e: Throwable) {
            signal.complete()
            throw e
        }
        signal.complete()
        return Unit
    }

    /**
     * Emits the call argument, kept in receiver, through the captured emitter and finishes with
     * Unit.
     */
    private fun emitValue(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val value = receiver
                val emitter = captured as FlowEmitter
                state = 1
                if (emitter.emit(value, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Wraps the captured block in a PreferencesEdit and applies it through updateData on the
     * repository's store. It returns the store's result, or COROUTINE_SUSPENDED.
     */
    private fun updatePreferences(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val store = (receiver as UserPreferencesRepository).dataStore
                val block = captured as (Any?, Any?) -> Any?
                val edit = PreferencesEdit(block, null, 2)
                state = 1
                return store.updateData(edit, this)
            }
            1 -> return result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
    }

    /**
     * Reports whether the URI can be read as an image, and any Exception along the way gives
     * false. From API level 28, a full ImageDecoder decode must succeed. Below that, content Movie
     * can decode is accepted, and otherwise content whose bounds BitmapFactory can read.
     */
    private fun checkImageDecodable(result: Result<Any?>): Any? {
        val uri = captured as Uri
        var decodable = false
        val isImage: Boolean
        when (state) {
            0 -> {
                result.getOrThrow()
                val checker = receiver as ImageUriChecker
                // Example: on API level 30, a corrupt file makes decode throw, so decodable stays
                // false and the result is false.
                if (Build.VERSION.SDK_INT >= 28) {
                    state = 1
                    try {
                        val source = ImageDecoder.createSource(checker.contentResolver, uri)
                        ImageDecoderCompat.decode(source)
                        decodable = true
                    } catch (e: Exception) {
                        // Not decodable as an image
                    }
                    isImage = decodable
                } else {
                    state = 2
                    val resolver = checker.contentResolver
                    isImage = try {
                        // Accept animated images first, then anything with readable bitmap bounds
                        val animated = resolver.openInputStream(uri)?.use { Movie.decodeStream(it) != null } ?: false
                        if (animated) {
                            true
                        } else {
                            // A second stream is opened because Movie consumed the first. use
                            // closes each stream, and a null stream from the resolver counts as
                            // false.
                            resolver.openInputStream(uri)?.use {
                                val options = BitmapFactory.Options()
                                // Only the header is read. outWidth and outHeight stay -1 when the
                                // data is not a bitmap, so a text file gives false.
                                options.inJustDecodeBounds = true
                                BitmapFactory.decodeStream(it, null, options)
                                options.outWidth != -1 && options.outHeight != -1
                            } ?: false
                        }
                    } catch (e: Exception) {
                        false
                    }
                }
            }
            // Both labels expect the resumed result to be a Boolean, which is returned as the
            // answer.
            1, 2 -> isImage = result.getOrThrow() as Boolean
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return isImage
    }

    /**
     * Works like collectImageSettings, but uses preference mapping 7, the VIDEO wallpaper type, a
     * different combine transform and collector, and forwards each combined value to the video
     * engine.
     */
    private fun collectVideoSettings(result: Result<Any?>): Any? {
        val engine = captured as VideoWallpaperEngine
        val wallpaperService = receiver as VideoWallpaperService
        when (state) {
            0 -> {
                result.getOrThrow()
                val repository = wallpaperService.userPreferencesRepository
                val settings = CoroutineHelpers.distinctUntilChanged(MappedPreferencesFlow(repository.dataStore.data, 7))
                val repository2 = wallpaperService.userPreferencesRepository
                val preview = engine.isPreview
                val format = SettingsFormats.DEFAULT
                val wallpaperSettings = CoroutineHelpers.distinctUntilChanged(
                    WallpaperSettingsFlow(repository2.dataStore.data, preview, WallpaperType.VIDEO, format)
                )
                val transform = CombineTransform(3, null, 2)
                val combined = CoroutineHelpers.buffered(CombinedFlow(settings, wallpaperSettings, transform, 0))
                val collector = ForwardingCollector(5, engine)
                state = 1
                if ((combined as CollectableFlow).collect(collector, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        return Unit
    }

    /**
     * Runs process for the captured key on the receiver runner and finishes with Unit. It rethrows
     * a failed result in every state, and it treats any nonzero state as already resumed rather
     * than as an error.
     */
    private fun runKeyedTask(result: Result<Any?>): Any? {
        val current = state
        result.getOrThrow()
        if (current == 0) {
            val runner = receiver as StringTaskRunner
            val key = captured as String
            state = 1
            if (StringTaskRunner.process(runner, key, this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        return Unit
    }
}
