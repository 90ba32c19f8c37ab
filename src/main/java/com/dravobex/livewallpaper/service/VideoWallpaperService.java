/*
 * Wallpaper service that returns a new VideoWallpaperEngine on each onCreateEngine call. On first
 * create, it injects the UserPreferencesRepository from the app component. It builds its service
 * component manager lazily with double-checked locking.
 */
package com.dravobex.livewallpaper.service;

import android.service.wallpaper.WallpaperService;

import unnamed.ComponentHolder;
import unnamed.ServiceComponentImpl;
import unnamed.ServiceComponentManager;
import unnamed.VideoWallpaperEngine;
import unnamed.UserPreferencesRepository;

public final class VideoWallpaperService extends WallpaperService implements ComponentHolder {
    
    /**
     * Volatile so the unlocked null check in getComponent is safe to publish across threads.
     */
    public volatile ServiceComponentManager componentCache;
    
    public final Object lock = new Object();
    
    public UserPreferencesRepository userPreferencesRepository;
    
    public boolean injected = false;
    
    @Override
    public final Object getComponent() {
        if (componentCache == null) {
            synchronized (lock) {
                // Checked again inside the lock so only the first caller creates the manager.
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
            // The casts require a ServiceComponentImpl whose app component provides a
            // UserPreferencesRepository.
            userPreferencesRepository = (UserPreferencesRepository) ((ServiceComponentImpl) getComponent()).appComponent.dependencyProvider.get();
        }
        super.onCreate();
    }
    
    @Override
    public final Engine onCreateEngine() {
        return new VideoWallpaperEngine(this);
    }
}
