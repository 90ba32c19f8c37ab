/*
 * Forwards both create overloads to a wrapped ViewModelProvider.Factory, so the model class and
 * any CreationExtras reach the delegate unchanged. The delegate's result or exception comes back
 * as it is, and this class adds no behaviour of its own.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/** A view model factory that hands on to another one. */
public class ViewModelFactory implements ViewModelProvider.Factory {
    public final ViewModelProvider.Factory delegate;

    public ViewModelFactory(ViewModelProvider.Factory delegate) {
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return delegate.create(modelClass);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass, @NonNull CreationExtras extras) {
        return delegate.create(modelClass, extras);
    }
}
