/*
 * Wallpaper service that gives the system a new ImageWallpaperEngine on each onCreateEngine call.
 * On first create, it takes the UserPreferencesRepository from the app component, which it reaches
 * through a service component. That service component manager is built lazily under double-checked
 * locking.
 */
package com.dravobex.livewallpaper.service;

import android.service.wallpaper.WallpaperService;

import unnamed.ComponentHolder;
import unnamed.ImageWallpaperEngine;
import unnamed.ServiceComponentImpl;
import unnamed.ServiceComponentManager;
import unnamed.UserPreferencesRepository;

public final class ImageWallpaperService extends WallpaperService implements ComponentHolder {
    
    public static final int defaultValue = 0;
    
    /**
     * Volatile, so a thread that skips the lock still sees a fully built manager.
     */
    public volatile ServiceComponentManager componentCache;
    
    public final Object lock = new Object();
    
    public UserPreferencesRepository userPreferencesRepository;
    
    public boolean injected = false;
    
    @Override
    public final Object getComponent() {
        if (componentCache == null) {
            synchronized (lock) {
                // The second check under the lock stops two racing threads from each building a
                // manager.
                if (componentCache == null) {
                    componentCache = new ServiceComponentManager(this);
                }
            }
        }
        
        return componentCache.getComponent();
    }
    
    @Override
    public final void onCreate() {
        if (!injected) {
            injected = true;
            // The repository comes from the app component that the service component exposes, not
            // from the service component's own bindings.
            userPreferencesRepository = (UserPreferencesRepository) ((ServiceComponentImpl) getComponent()).appComponent.dependencyProvider.get();
        }
        super.onCreate();
    }
    
    @Override
    public final Engine onCreateEngine() {
        return new ImageWallpaperEngine(this);
    }
}
