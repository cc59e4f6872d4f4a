/*
 * Lifecycle observer that acts only on the activity's ON_DESTROY event: it reads a launcher from
 * the delegated property, calls b() on it, and then passes itself to b on the activity's
 * lifecycle. The activity and the delegate are fixed at construction, and every other event passes
 * through with no effect.
 */
package com.lp.diary.time.lock.utils;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import delegateimpl.ValueDelegateImpl;

import delegates.ValueDelegate;

import properties.DelegatedProperties;

import reflection.PropertyHandle;

public final class MediaPermissionHelperKt$easyRequestPermissions$2 implements LifecycleEventObserver {
    public final ComponentActivity $activity;
    public final ValueDelegate $launcher$delegate;

    public MediaPermissionHelperKt$easyRequestPermissions$2(ComponentActivity componentActivity, ValueDelegateImpl launcherDelegate) {
        this.$activity = componentActivity;
        this.$launcher$delegate = launcherDelegate;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        ValueDelegate launcherDelegate = this.$launcher$delegate;
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The first handle in DelegatedProperties.properties names the launcher property, and
            // getValue is given a null receiver.
            PropertyHandle property = DelegatedProperties.properties[0];
            ((androidx.activity.result.b_2) launcherDelegate.getValue(null, property)).b();
            this.$activity.getLifecycle().b(this);
        }
    }
}
