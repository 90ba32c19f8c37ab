/*
 * Creates view models for ViewModelProvider, choosing the app's builder or the default factory by
 * class name.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

/** Builds the app's own view models with their dependencies; others go to the default factory. */
public final class InjectingViewModelFactory extends ViewModelFactory {
    public final ViewModelKeys keys;
    public final ViewModelComponentBuilder builder;

    public InjectingViewModelFactory(ViewModelKeys keys, ViewModelFactory delegate, ViewModelComponentBuilder builder) {
        super(delegate);
        this.keys = keys;
        this.builder = builder;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass, @NonNull CreationExtras extras) {
        // The builder makes a SettingsViewModel for every class other than PickerViewModel. The
        // keys must therefore hold only these two names, or cast throws ClassCastException.
        if (keys.names.contains(modelClass.getName())) {
            return modelClass.cast(builder.create(modelClass));
        }
        return super.create(modelClass, extras);
    }
}
