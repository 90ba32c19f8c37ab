package unnamed

import kotlinx.coroutines.CoroutineScope

/** The launch block with which an engine applies the waiting active media of [kind] to its [screen]. */
fun commitActiveTask(repository: UserPreferencesRepository, kind: MediaKind, screen: ScreenType): suspend CoroutineScope.() -> Unit =
    { repository.commitActive(kind, screen) }
