/*
 * Adapts androidx Fragment callbacks to simpler hooks. The Bundle-taking onCreateView and
 * onViewCreated forward to two-argument versions, the platform attach is gated by
 * onAttachActivity, and the default view model factory is routed through
 * getDefaultViewModelFactory so that subclasses can replace it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/** The app's fragment base: androidx Fragment under the names its fragments use. */
public class BaseFragment extends Fragment {

    /** Set when onAttachActivity ran its part of the platform attach. */
    public boolean superCalled;

    @SuppressWarnings("unchecked")
    public final ResultLauncher registerForResult(ActivityResultCallback<?> callback, ActivityResultContract<?, ?> contract) {
        // The casts only erase the generic types. The callback must accept whatever the contract's
        // parseResult returns.
        return new ResultLauncher(registerForActivityResult((ActivityResultContract<Object, Object>) contract, (ActivityResultCallback<Object>) callback));
    }

    public final HostActivity requireHostActivity() {
        // Throws ClassCastException when the hosting activity is not a HostActivity.
        return (HostActivity) requireActivity();
    }

    public final ViewOwner getViewOwner() {
        return new ViewOwner(getViewLifecycleOwner());
    }

    /** The platform's attach to an activity: it counts as called when onAttachActivity sets superCalled. */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        // Reset on each attach. An override of onAttachActivity that skips the base call leaves
        // the flag false, and super.onAttach is then not run.
        superCalled = false;
        onAttachActivity(activity);
        if (superCalled) {
            super.onAttach(activity);
        }
    }

    public void onAttachActivity(Activity activity) {
        superCalled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved state is not passed on to the two-argument hook.
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The base returns null, so a subclass that does not override this has no view.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onViewCreated(view);
    }

    public void onViewCreated(View view) {
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // ViewModelProvider uses this when it is given no factory, so overriding
        // getDefaultViewModelFactory changes every provider built on the fragment.
        return getDefaultViewModelFactory();
    }

    public ViewModelFactory getDefaultViewModelFactory() {
        return new ViewModelFactory(super.getDefaultViewModelProviderFactory());
    }
}
