/*
 * Lets a plain object act as a LifecycleOwner whose state is driven from outside: callers move the
 * public registry through its events, and getLifecycle hands that same registry to observers.
 */
package com.lp.diary.time.lock.feature.home;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public final class RegistryLifecycleOwner implements LifecycleOwner {

    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public final Lifecycle getLifecycle() {
        return this.registry;
    }
}
