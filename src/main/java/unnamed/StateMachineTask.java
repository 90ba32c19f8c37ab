/*
 * Two-argument suspend lambda that multiplexes twelve branches selected by caseId. invoke builds a
 * fresh task through create, binding the first argument as its receiver, and then runs
 * invokeSuspend on that task. create carries over input and caseId, so each call works on its own
 * copy. invokeSuspend performs the selected job: comparing load states, copying a stream to a
 * file, observing a lifecycle, blocking on a dispatcher, checking preference keys, rewriting
 * wallpaper settings or adding a registry entry.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import kotlin.Unit;

public final class StateMachineTask extends AbstractSuspendLambda implements SuspendFunction2 {
    /**
     * create sets this from invoke's first argument, except in case 1, where it holds the target
     * file.
     */
    public Object receiver;
    /**
     * Per-case payload fixed at construction: a LoadState, a stream, a lifecycle scope, a
     * function, a key set, an option enum or a registry entry.
     */
    public final Object input;
    /**
     * Selects the branch in invoke, create and invokeSuspend; the file constructor fixes it at 1.
     */
    public final int caseId;

    /**
     * Builds the stream-copy task, with the file as the receiver and the stream as the input.
     */
    public StateMachineTask(File file, InputStream in, SuspendContinuation completion) {
        super(2, completion);
        this.caseId = 1;
        this.receiver = file;
        this.input = in;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        // Each case casts the first argument to the type its job expects and runs a fresh copy
        // with Unit as the resumed result. Case 2 discards that result and returns Unit.
        int id = this.caseId;
        Unit unit = Unit.INSTANCE;
        switch (id) {
            case 0: {
                LoadState r = (LoadState) a;
                return ((StateMachineTask) create((SuspendContinuation) b, r)).invokeSuspend(unit);
            }
            case 1: {
                TaskScope scope = (TaskScope) a;
                return ((StateMachineTask) create((SuspendContinuation) b, scope)).invokeSuspend(unit);
            }
            case 2: {
                TaskScope scope = (TaskScope) a;
                ((StateMachineTask) create((SuspendContinuation) b, scope)).invokeSuspend(unit);
                return unit;
            }
            case 3: {
                TaskScope scope = (TaskScope) a;
                ((StateMachineTask) create((SuspendContinuation) b, scope)).invokeSuspend(unit);
                throw null;
            }
            case 4: {
                TaskScope scope = (TaskScope) a;
                return ((StateMachineTask) create((SuspendContinuation) b, scope)).invokeSuspend(unit);
            }
            case 5: {
                PreferenceStore r = (PreferenceStore) a;
                return ((StateMachineTask) create((SuspendContinuation) b, r)).invokeSuspend(unit);
            }
            case 6: {
                WallpaperSettings r = (WallpaperSettings) a;
                return ((StateMachineTask) create((SuspendContinuation) b, r)).invokeSuspend(unit);
            }
            case 7: {
                WallpaperSettings r = (WallpaperSettings) a;
                return ((StateMachineTask) create((SuspendContinuation) b, r)).invokeSuspend(unit);
            }
            case 8: {
                WallpaperSettings r = (WallpaperSettings) a;
                return ((StateMachineTask) create((SuspendContinuation) b, r)).invokeSuspend(unit);
            }
            case 9: {
                WallpaperSettings r = (WallpaperSettings) a;
                return ((StateMachineTask) create((SuspendContinuation) b, r)).invokeSuspend(unit);
            }
            case 10: {
                WallpaperSettings r = (WallpaperSettings) a;
                return ((StateMachineTask) create((SuspendContinuation) b, r)).invokeSuspend(unit);
            }
            default: {
                EntryRegistry r = (EntryRegistry) a;
                return ((StateMachineTask) create((SuspendContinuation) b, r)).invokeSuspend(unit);
            }
        }
    }

    @Override
    public final SuspendContinuation create(SuspendContinuation completion, Object value) {
        // Case 1 ignores value and keeps this task's file as the receiver. Every other case stores
        // value as the new receiver once the copy is built.
        int id = this.caseId;
        Object in = this.input;
        switch (id) {
            case 0: {
                StateMachineTask task = new StateMachineTask((LoadState) in, completion, 0);
                task.receiver = value;
                return task;
            }
            case 1:
                return new StateMachineTask((File) this.receiver, (InputStream) in, completion);
            case 2: {
                StateMachineTask task = new StateMachineTask((LifecycleObserverScope) in, completion, 2);
                task.receiver = value;
                return task;
            }
            case 3: {
                StateMachineTask task = new StateMachineTask((ScopedAction) in, completion, 3);
                task.receiver = value;
                return task;
            }
            case 4: {
                StateMachineTask task = new StateMachineTask((SuspendFunction2) in, completion, 4);
                task.receiver = value;
                return task;
            }
            case 5: {
                StateMachineTask task = new StateMachineTask((Set) in, completion, 5);
                task.receiver = value;
                return task;
            }
            case 6: {
                StateMachineTask task = new StateMachineTask((ScreenType) in, completion, 6);
                task.receiver = value;
                return task;
            }
            case 7: {
                StateMachineTask task = new StateMachineTask((FitOption) in, completion, 7);
                task.receiver = value;
                return task;
            }
            case 8: {
                StateMachineTask task = new StateMachineTask((MediaKindOption) in, completion, 8);
                task.receiver = value;
                return task;
            }
            case 9: {
                StateMachineTask task = new StateMachineTask((MediaFilterOption) in, completion, 9);
                task.receiver = value;
                return task;
            }
            case 10: {
                StateMachineTask task = new StateMachineTask((ManualFitOption) in, completion, 10);
                task.receiver = value;
                return task;
            }
            default: {
                StateMachineTask task = new StateMachineTask((RegistryEntry) in, completion, 11);
                task.receiver = value;
                return task;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            int id = this.caseId;
            boolean value = false;
            WallpaperSettings s = null;
            Object in = this.input;
            switch (id) {
                case 0: {
                    // Rethrows a failure carried in result before any work is done; every case
                    // does this before it acts.
                    ResultUtils.throwOnFailure(result);
                    LoadState current = (LoadState) this.receiver;
                    // True only when the receiver is an IndexedLoadState whose index is at most
                    // the input's index. Example: a receiver index of 2 against an input index of
                    // 5 gives true, while a receiver index of 6 gives false.
                    return current instanceof IndexedLoadState
                            && ((IndexedLoadState) current).index <= ((IndexedLoadState) (LoadState) in).index;
                }
                case 1: {
                    ResultUtils.throwOnFailure(result);
                    // Opening the output first means the file is created or truncated even if the
                    // copy then fails.
                    FileOutputStream out = new FileOutputStream((File) this.receiver);
                    InputStream src = (InputStream) in;
                    Long copied;
                    try {
                        long bytes;
                        try {
                            // A copy failure passes the input and the error to closeFinally and is
                            // rethrown. The outer catch does the same for the output, so both
                            // streams go through cleanup.
                            bytes = StreamUtils.copy(src, out);
                        } catch (Throwable th) {
                            CloseableUtils.closeFinally(src, th);
                            throw th;
                        }
                        // On success the input is closed before the output, and a failure in
                        // src.close is also routed through the output's cleanup.
                        src.close();
                        copied = new Long(bytes);
                    } catch (Throwable th) {
                        CloseableUtils.closeFinally(out, th);
                        throw th;
                    }
                    out.close();
                    // Returns the number of copied bytes, boxed as a Long.
                    return copied;
                }
                case 2: {
                    ResultUtils.throwOnFailure(result);
                    TaskScope owner = (TaskScope) this.receiver;
                    LifecycleObserverScope receiver = (LifecycleObserverScope) in;
                    LifecycleState state = receiver.lifecycle.state;
                    // A lifecycle at or past INITIALIZED in the enum order gets the scope
                    // registered as its observer. Otherwise the job in the owning scope's context,
                    // if there is one, is cancelled.
                    if (state.compareTo(LifecycleState.INITIALIZED) >= 0) {
                        receiver.lifecycle.addObserver(receiver);
                        return Unit.INSTANCE;
                    }
                    TaskJob childJob = (TaskJob) owner.getContext().get(TaskJobKey.INSTANCE);
                    if (childJob != null) {
                        childJob.cancel(null);
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    ResultUtils.throwOnFailure(result);
                    TaskScope scope = (TaskScope) this.receiver;
                    throw null;
                }
                case 4: {
                    ResultUtils.throwOnFailure(result);
                    TaskContext context = ((TaskScope) this.receiver).getContext();
                    DispatcherKey key = DispatcherKey.INSTANCE;
                    ContextElement element = context.get(key);
                    // Forces a NullPointerException when the scope's context has no dispatcher
                    // element.
                    element.getClass();
                    TaskDispatcher blockingDispatcher = (TaskDispatcher) element;
                    Object blocked = blockingDispatcher;
                    CompletableTask blocker = CompletableTasks.create();
                    // Pairs blocker with the input function; the loop below checks blocker for
                    // completion.
                    SuspendBlockTask block = new SuspendBlockTask(blocker, (SuspendFunction2) in, null, 10);
                    TaskContext extended = TaskContexts.newContext(EmptyTaskContext.INSTANCE, blockingDispatcher, true);
                    DefaultTaskDispatcher defaultDispatcher = TaskDispatchers.DEFAULT;
                    // A default dispatcher is added only when the new context has no dispatcher
                    // element of its own.
                    if (extended != defaultDispatcher && extended.get(key) == null) {
                        extended = extended.plus(defaultDispatcher);
                    }
                    AbstractTask wrapper = new StandaloneTask(extended, true, 1);
                    wrapper.start(StartMode.UNDISPATCHED, wrapper, block);
                    // If blocker has already completed, its completed value is returned directly.
                    // Otherwise the result of a single awaitOn call on the blocking dispatcher is
                    // returned.
                    while (!blocker.isCompleted()) {
                        try {
                            blocked = CommonUtils.awaitOn(blockingDispatcher, new SuspendTask(blocker, null, 9));
                        } catch (Exception e) {
                            // an interrupted wait keeps the thread's interrupt and is passed on
                            if (e instanceof InterruptedException) {
                                Thread.currentThread().interrupt();
                            }
                            throw e;
                        }
                        return blocked;
                    }
                    blocked = blocker.getCompletedValue();
                    return blocked;
                }
                case 5: {
                    ResultUtils.throwOnFailure(result);
                    // Collects the name of every key currently in the store.
                    Iterable current = ((PreferenceStore) this.receiver).asMap().keySet();
                    ArrayList keys = new ArrayList(IterableOps.collectionSizeOrDefault(current, 10));
                    Iterator iterator = current.iterator();
                    while (iterator.hasNext()) {
                        keys.add(((PreferenceKey) iterator.next()).name);
                    }
                    Set expected = (Set) in;
                    // The EmptySetValue marker always yields true, and an empty expected set
                    // yields false. Otherwise the result is true as soon as one expected name is
                    // absent. Example: stored names a and b with expected names a and c give true,
                    // because c is missing.
                    if (expected != EmptySetValue.INSTANCE) {
                        if (expected == null || !expected.isEmpty()) {
                            Iterator it = expected.iterator();
                            while (it.hasNext()) {
                                // Scans the collected names linearly for each expected name.
                                if (!keys.contains((String) it.next())) {
                                    value = true;
                                    break;
                                }
                            }
                        }
                        return value;
                    }
                    value = true;
                    return value;
                }
                case 6: {
                    ScreenType type = (ScreenType) in;
                    WallpaperSettings state = (WallpaperSettings) this.receiver;
                    ResultUtils.throwOnFailure(result);
                    ScreenConfig override = state.activeConfig;
                    // When the lookup on the active config returns null, the settings come back
                    // unchanged.
                    if (ScreenConfigLookup.lookup(override) == null) {
                        return state;
                    }
                    // Drops every stored config whose target matches the screen type, with ordinal
                    // 0 mapping to SYSTEM and ordinal 1 to LOCK; any other ordinal calls noMatch.
                    Iterable overrides = state.screenConfigs;
                    ArrayList kept = new ArrayList();
                    Iterator it = overrides.iterator();
                    while (it.hasNext()) {
                        Object item = it.next();
                        ScreenConfig o = (ScreenConfig) item;
                        WallpaperTarget kind = o.target;
                        type.getClass();
                        WallpaperTarget target;
                        int i = type.ordinal();
                        if (i != 0) {
                            if (i != 1) {
                                BranchErrors.noMatch();
                                return s;
                            }
                            target = WallpaperTarget.LOCK;
                        } else {
                            target = WallpaperTarget.SYSTEM;
                        }
                        if (kind != target) {
                            kept.add(item);
                        }
                    }
                    type.getClass();
                    WallpaperTarget target;
                    int i2 = type.ordinal();
                    if (i2 != 0) {
                        if (i2 != 1) {
                            BranchErrors.noMatch();
                            return s;
                        }
                        target = WallpaperTarget.LOCK;
                    } else {
                        target = WallpaperTarget.SYSTEM;
                    }
                    // The active config, retargeted, is appended after the kept configs, and the
                    // active slot gets a newly constructed ScreenConfig. Example: configs SYSTEM a
                    // and LOCK b with ordinal 1 keep SYSTEM a, then add the active config as LOCK.
                    ScreenConfig updated = ScreenConfig.copy(override, target, null, null, null, 14);
                    return WallpaperSettings.copy(state, null, ListOps.plus(kept, updated), new ScreenConfig(), null, null, null, 57);
                }
                case 7: {
                    WallpaperSettings state = (WallpaperSettings) this.receiver;
                    ResultUtils.throwOnFailure(result);
                    FitSettings fit = state.fitSettings;
                    FitOption src = (FitOption) in;
                    FitMode first;
                    // FitOption ordinals 0 to 3 map to FIT_CROP, FIT_TO_SCREEN, CENTER and
                    // ORIGINAL. The old fit settings are only null-checked, then replaced by new
                    // FitSettings with that mode.
                    int i3 = src.ordinal();
                    if (i3 != 0) {
                        if (i3 != 1) {
                            if (i3 != 2) {
                                if (i3 != 3) {
                                    BranchErrors.noMatch();
                                    return s;
                                }
                                first = FitMode.ORIGINAL;
                            } else {
                                first = FitMode.CENTER;
                            }
                        } else {
                            first = FitMode.FIT_TO_SCREEN;
                        }
                    } else {
                        first = FitMode.FIT_CROP;
                    }
                    fit.getClass();
                    return WallpaperSettings.copy(state, null, null, null, new FitSettings(first), null, null, 55);
                }
                case 8: {
                    WallpaperSettings state = (WallpaperSettings) this.receiver;
                    ResultUtils.throwOnFailure(result);
                    ScreenConfig override = state.activeConfig;
                    MediaKindOption kind = (MediaKindOption) in;
                    MediaKind mode;
                    // Ordinal 0 selects IMAGE and ordinal 1 selects VIDEO; the result replaces the
                    // active config's media kind and keeps the rest of the settings.
                    int i4 = kind.ordinal();
                    if (i4 != 0) {
                        if (i4 != 1) {
                            BranchErrors.noMatch();
                            return s;
                        }
                        mode = MediaKind.VIDEO;
                    } else {
                        mode = MediaKind.IMAGE;
                    }
                    ScreenConfig updated = ScreenConfig.copy(override, null, null, null, mode, 7);
                    return WallpaperSettings.copy(state, null, null, updated, null, null, null, 59);
                }
                case 9: {
                    WallpaperSettings state = (WallpaperSettings) this.receiver;
                    ResultUtils.throwOnFailure(result);
                    ScreenConfig override = state.activeConfig;
                    MediaFilterOption selection = (MediaFilterOption) in;
                    selection.getClass();
                    MediaFilter type;
                    // Ordinals 0, 1 and 2 select NONE, IMAGE and VIDEO as the filter of the active
                    // config.
                    int i5 = selection.ordinal();
                    if (i5 != 0) {
                        if (i5 != 1) {
                            if (i5 != 2) {
                                BranchErrors.noMatch();
                                return s;
                            }
                            type = MediaFilter.VIDEO;
                        } else {
                            type = MediaFilter.IMAGE;
                        }
                    } else {
                        type = MediaFilter.NONE;
                    }
                    ScreenConfig updated = ScreenConfig.copy(override, null, type, null, null, 13);
                    return WallpaperSettings.copy(state, null, null, updated, null, null, null, 59);
                }
                case 10: {
                    WallpaperSettings state = (WallpaperSettings) this.receiver;
                    ResultUtils.throwOnFailure(result);
                    ManualSettings manual = state.manualSettings;
                    ManualFitOption source = (ManualFitOption) in;
                    ManualFitMode mode;
                    // Ordinals 0, 1 and 2 select FIT_CROP, FIT_TO_SCREEN and ORIGINAL for the
                    // manual settings, with false passed as the flag.
                    int i6 = source.ordinal();
                    if (i6 != 0) {
                        if (i6 != 1) {
                            if (i6 != 2) {
                                BranchErrors.noMatch();
                                return s;
                            }
                            mode = ManualFitMode.ORIGINAL;
                        } else {
                            mode = ManualFitMode.FIT_TO_SCREEN;
                        }
                    } else {
                        mode = ManualFitMode.FIT_CROP;
                    }
                    ManualSettings updated = ManualSettings.copy(manual, false, mode, 1);
                    return WallpaperSettings.copy(state, null, null, null, null, updated, null, 47);
                }
                default: {
                    ResultUtils.throwOnFailure(result);
                    EntryRegistry receiver = (EntryRegistry) this.receiver;
                    // Edits a builder copy, so the receiver registry itself stays unchanged and a
                    // new registry is built.
                    ProtoBuilder builder = (EntryRegistryBuilder) receiver.toBuilder();
                    Collections.unmodifiableMap(((EntryRegistry) builder.instance).getEntriesMap()).getClass();
                    RegistryEntry entry = (RegistryEntry) in;
                    String key = entry.getKey();
                    // A null key is rejected before the map is touched.
                    key.getClass();
                    // copyOnWrite runs before the mutable map is fetched, so the put lands in the
                    // builder's own instance. An entry whose key already exists replaces the
                    // earlier entry.
                    builder.copyOnWrite();
                    ((EntryRegistry) builder.instance).getMutableEntriesMap().put(key, entry);
                    return (EntryRegistry) builder.build();
                }
            }
        } catch (Throwable th) {
            // Every throwable, checked ones included, leaves unwrapped through rethrow.
            throw rethrow(th);
        }
    }

    /**
     * Arity 2 matches invoke's two arguments; create sets the receiver afterwards.
     */
    public StateMachineTask(Object input, SuspendContinuation completion, int caseId) {
        super(2, completion);
        this.caseId = caseId;
        this.input = input;
    }

    /**
     * The unchecked cast to the type parameter lets a checked exception be thrown without being
     * declared or wrapped. The RuntimeException return type lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
