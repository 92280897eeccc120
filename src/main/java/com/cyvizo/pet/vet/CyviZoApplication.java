/*
 * Registers the application with the process-wide lifecycle owner, so its annotated methods
 * receive app-level lifecycle events rather than per-activity ones. Every handler is empty,
 * leaving them as hooks for foreground and background work.
 */
package com.cyvizo.pet.vet;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

public class CyviZoApplication extends Application implements LifecycleObserver {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Registration must happen here, once per process, or none of the handlers below are
        // called.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * App到前台
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onAppForegrounded() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStarted() {

    }

    /**
     * App进了后台
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestory() {

    }
}
