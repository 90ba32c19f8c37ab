package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/** An activity result launcher; a() launches it. */
public final class ResultLauncher {
    public final ActivityResultLauncher<Object> launcher;

    public ResultLauncher(ActivityResultLauncher<Object> launcher) {
        this.launcher = launcher;
    }

    public void a(Object input) {
        launcher.launch(input);
    }
}
