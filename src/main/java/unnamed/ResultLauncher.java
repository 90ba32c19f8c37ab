/*
 * Wraps an androidx ActivityResultLauncher typed on Object, so a launch with any input goes
 * straight to the wrapped launcher.
 */
package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/** An activity result launcher. */
public final class ResultLauncher {
    public final ActivityResultLauncher<Object> launcher;

    public ResultLauncher(ActivityResultLauncher<Object> launcher) {
        this.launcher = launcher;
    }

    public void launch(Object input) {
        launcher.launch(input);
    }
}
