/*
 * Starts the app: it builds the app-level dependency component through a component manager and
 * takes a UserPreferencesRepository from it before the platform onCreate runs. After that,
 * onCreate checks the night-mode bits of the current configuration. In light mode only, it
 * launches a background task on a new job joined with a shared dispatcher. It then applies app
 * setup and initializes Mobile Ads.
 */
package com.dravobex.livewallpaper;

import android.app.Application;
import android.content.res.Configuration;

import com.google.android.gms.ads.MobileAds;

import unnamed.AppComponentImpl;
import unnamed.AppSetup;
import unnamed.ComponentCreator;
import unnamed.ComponentHolder;
import unnamed.ComponentManager;
import unnamed.EmptyTaskContext;
import unnamed.SharedTaskDispatcher;
import unnamed.SuspendTask;
import unnamed.TaskContext;
import unnamed.TaskContexts;
import unnamed.TaskJob;
import unnamed.TaskJobs;
import unnamed.TaskLauncher;
import unnamed.TaskScope;
import unnamed.UserPreferencesRepository;

public final class ReibuApplication extends Application implements ComponentHolder {
    
    /**
     * Created with the application object; inject and getComponent both read the component through
     * this one manager.
     */
    public final ComponentManager componentManager = new ComponentManager(new ComponentCreator(7, this));
    
    public UserPreferencesRepository userPreferencesRepository;
    
    /**
     * Guards only the repository lookup; super.onCreate inside inject sits outside this guard and
     * runs on every inject call.
     */
    public boolean injected = false;
    
    // Injects the dependencies once, then runs the platform onCreate.
    public final void inject() {
        if (!injected) {
            injected = true;
            // Assumes the component is an AppComponentImpl and that its provider yields a
            // UserPreferencesRepository; otherwise the casts throw ClassCastException.
            userPreferencesRepository = (UserPreferencesRepository) ((AppComponentImpl) componentManager.getComponent()).dependencyProvider.get();
        }
        
        super.onCreate();
    }
    
    @Override public final Object getComponent() {
        return componentManager.getComponent();
    }
    
    @Override public final void onCreate() {
        inject();
        
        Configuration config = getResources().getConfiguration();
        // Only UI_MODE_NIGHT_NO counts as light, so an undefined night mode is treated as dark:
        // uiMode 0x11 masks to 0x10 (light), while 0x21 masks to 0x20 (no launch).
        boolean isLight = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
        if (isLight) {
            TaskJob job = TaskJobs.newJob();
            // The job is new on every onCreate and is not stored in a field, so nothing in this
            // class can cancel the task later.
            TaskContext scope = TaskContexts.plus(job, SharedTaskDispatcher.INSTANCE);
            TaskLauncher.launch(new TaskScope(scope), EmptyTaskContext.INSTANCE, null, new SuspendTask(this, null, 8), 2);
        }
        
        // Runs after inject(), so userPreferencesRepository is already set by this point.
        AppSetup.apply(this);
        
        // Any Throwable from initialization is caught so that ad setup cannot abort application
        // start.
        try {
            MobileAds.initialize(this);
        } catch (Throwable e) {
        }
    }
}
