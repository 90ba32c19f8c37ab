/*
 * Callback that takes a view and its window insets and returns the insets to apply.
 */
package unnamed;

import android.view.View;

public interface InsetsApplier {
    InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot windowInsets);
}
