/*
 * Fragment with an image button and a video button, backed by a lazily created PickerViewModel
 * that comes from an injecting factory. The constructor registers three result launchers and
 * builds the click listeners, and onCreateView attaches these listeners to the inflated buttons.
 * getContext and onGetLayoutInflater wrap the base context in a FragmentContext, and both attach
 * paths trigger a one-time component lookup. onViewCreated swaps in a menu cleanup observer under
 * pickerKey, then launches a picker task in the view owner's scope.
 */
package com.dravobex.livewallpaper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.dravobex.livewallpaper.R;

import java.util.HashMap;
import java.util.Objects;

import unnamed.BaseFragment;
import unnamed.ButtonClickListener;
import unnamed.Checks;
import unnamed.ClassReference;
import unnamed.ClassReferences;
import unnamed.ComponentEntryImpl;
import unnamed.ComponentHolder;
import unnamed.ComponentManager;
import unnamed.EntryPointAccessor;
import unnamed.ErrorUtils;
import unnamed.FactoryEntryPoint;
import unnamed.FactoryParts;
import unnamed.FragmentContext;
import unnamed.FragmentInjector;
import unnamed.HostActivity;
import unnamed.InjectingViewModelFactory;
import unnamed.Lazies;
import unnamed.LazyFactoryAccessor;
import unnamed.LazyOwnerAccessor;
import unnamed.LazyValue;
import unnamed.LazyViewModel;
import unnamed.LifecycleTracker;
import unnamed.LifecycleUtils;
import unnamed.MenuCallback;
import unnamed.MenuCleanupObserver;
import unnamed.MenuRegistry;
import unnamed.ObserverContainer;
import unnamed.OwnerSupplier;
import unnamed.PickerContract;
import unnamed.PickerResultCallback;
import unnamed.PickerTask;
import unnamed.PickerViewModel;
import unnamed.ResultLauncher;
import unnamed.TaskLauncher;
import unnamed.ThreadSafetyMode;
import unnamed.ViewLookup;
import unnamed.ViewModelFactory;
import unnamed.ViewOwner;

public final class FragmentPicker extends BaseFragment implements ComponentHolder {
    
    public FragmentContext viewContext;
    
    public volatile ComponentManager componentManager;
    
    /**
     * Holds the isContextFixDisabled result; it decides whether getContext may still return a
     * wrapper once the base context is gone.
     */
    public boolean contextReady = false;
    
    public final Object lock = new Object();
    
    public boolean injected = false;
    
    public final ResultLauncher imagePicker;
    
    public final ResultLauncher videoPicker;
    
    public final ResultLauncher setWallpaperLauncher;
    
    public final LazyViewModel viewModel;
    
    public final ButtonClickListener videoClickListener;
    
    public final ButtonClickListener imageClickListener;
    
    public final MenuCallback pickerKey;
    
    public FragmentPicker() {
        super();
        
        OwnerSupplier ownerProducer = new OwnerSupplier(0, this);
        OwnerSupplier lazyOwnerProducer = new OwnerSupplier(1, ownerProducer);
        // Mode NONE adds no synchronization, so the owner should be resolved from a single thread
        // only; it is resolved on first access, not at construction.
        LazyValue lazy = Lazies.create(ThreadSafetyMode.NONE, lazyOwnerProducer);
        
        ClassReference clazz = ClassReferences.of(PickerViewModel.class);
        LazyOwnerAccessor storeProducer = new LazyOwnerAccessor(lazy, 0);
        LazyOwnerAccessor extrasProducer = new LazyOwnerAccessor(lazy, 1);
        LazyFactoryAccessor factoryProducer = new LazyFactoryAccessor(this, lazy, 0);
        
        // The accessors are passed in the order store, factory, extras, not in declaration order;
        // keep this order if the constructor changes.
        viewModel = new LazyViewModel(clazz, storeProducer, factoryProducer, extrasProducer);
        // All three launchers are registered during construction, so they exist before any view or
        // click can use them.
        imagePicker = registerForResult(
                new PickerResultCallback(this, 0),
                new PickerContract(2));
        videoPicker = registerForResult(
                new PickerResultCallback(this, 1),
                new PickerContract(0));
        
        setWallpaperLauncher = registerForResult(
                new PickerResultCallback(this, 2),
                new PickerContract(0));
        
        // Built once and reused by every onCreateView, so a recreated view gets the same listener
        // objects.
        videoClickListener = new ButtonClickListener(this, 0);
        imageClickListener = new ButtonClickListener(this, 1);
        pickerKey = new MenuCallback(1, this);
    }
    
    @Override
    public final void onViewCreated(View view) {
        if (view == null) {
            throw new NullPointerException("view");
        }
        
        HostActivity host = requireHostActivity();
        ViewOwner owner = getViewOwner();
        MenuRegistry registry = host.menuRegistry;
        // Calling getClass works as a null check: a missing registry throws NullPointerException
        // here.
        registry.getClass();
        
        owner.initialize();
        LifecycleTracker lifecycle = owner.lifecycle;
        
        // Replace any earlier observer registered for the same key.
        HashMap<MenuCallback, ObserverContainer> containers = registry.containers;
        MenuCallback key = pickerKey;
        // The earlier observer is detached from the lifecycle it was registered on and cleared, so
        // a second onViewCreated does not leave it attached to an old view lifecycle.
        ObserverContainer previous = containers.remove(key);
        if (previous != null) {
            previous.lifecycle.removeObserver(previous.observer);
            previous.observer = null;
        }
        
        MenuCleanupObserver observer = new MenuCleanupObserver(registry, key);
        containers.put(key, new ObserverContainer(lifecycle, observer));
        
        // The scope comes from the view owner, not from the fragment itself.
        TaskLauncher.launch(LifecycleUtils.scopeOf(getViewOwner()), null, null, new PickerTask(this, null, 1), 3);
    }
    
    public final void ensureContext() {
        // The wrapper is made once; later calls keep the first one, even after the base context
        // changes.
        if (viewContext == null) {
            Context context = super.getContext();
            viewContext = new FragmentContext(context, this);
            contextReady = LifecycleUtils.isContextFixDisabled(super.getContext());
        }
    }
    
    @Override
    public final Object getComponent() {
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = new ComponentManager(this);
                }
            }
        }
        
        return componentManager.getComponent();
    }
    
    @Override
    public final ViewModelFactory getDefaultViewModelFactory() {
        ViewModelFactory defaultFactory = super.getDefaultViewModelFactory();
        FactoryParts components = ((ComponentEntryImpl) EntryPointAccessor.get(this, FactoryEntryPoint.class)).parentComponent.viewModelFactoryParts();
        // The framework default factory must be non-null; the injecting factory wraps it together
        // with the keys and builder from the parent component.
        ViewModelFactory factory = new InjectingViewModelFactory(components.keys, Objects.requireNonNull(defaultFactory), components.builder);
        return factory;
    }
    
    @Override
    public final Context getContext() {
        // Returns null only when there is no base context and contextReady is false; in every
        // other case it returns the cached wrapper.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        
        ensureContext();
        return viewContext;
    }
    
    @Override
    public final void onAttachActivity(Activity activity) {
        boolean isValid;
        
        superCalled = true;
        Context context = viewContext;
        if (context != null) {
            // Unwrap the stored context down to its underlying Activity.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Identity comparison: attaching to a different Activity instance than the one the
            // stored context was built on fails the check.
            isValid = context == activity;
        } else {
            // With no stored context this is the first attach, so any Activity is accepted.
            isValid = true;
        }
        
        String message = "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.";
        Checks.checkState(isValid, message);
        
        ensureContext();
        // The component is only cast and null-checked; no fields are assigned.
        if (!injected) {
            injected = true;
            ((FragmentInjector) getComponent()).getClass();
        }
    }
    
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        // Shares the same flag as onAttachActivity, so whichever attach path runs first does the
        // lookup.
        if (!injected) {
            injected = true;
            ((FragmentInjector) getComponent()).getClass();
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        inflater.getClass();
        // Not attached to the container; the fragment machinery adds the returned view.
        View view = inflater.inflate(R.layout.fragment_picker, container, false);
        
        // Holds the id of the last lookup, so the failure message names the missing button; if
        // buttonImage is found but buttonVideo is not, it names buttonVideo.
        int id;
        id = R.id.buttonImage;
        MaterialButton buttonImage = (MaterialButton) ViewLookup.findChildViewById(view, id);
        if (buttonImage != null) {
            id = R.id.buttonVideo;
            MaterialButton buttonVideo = (MaterialButton) ViewLookup.findChildViewById(view, id);
            if (buttonVideo != null) {
                // Assumes the root of the layout is a LinearLayout.
                LinearLayout layout = (LinearLayout) view;
                buttonImage.setOnClickListener(imageClickListener);
                buttonVideo.setOnClickListener(videoClickListener);
                return layout;
            }
        }
        
        // Reached only when one of the two button lookups returns null.
        ErrorUtils.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        return null;
    }
    
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Views inflated through this inflater get the fragment's wrapped context instead of the
        // plain one.
        return inflater.cloneInContext(new FragmentContext(inflater, this));
    }
}
