package com.lp.diary.time.lock.feature.home;

import kotlin.text.CharDirectionality;

// LazyHomeProvider: kind 18, which no call site constructs (the call sites build kinds 4, 5, 9,
// 10, 14, 15, 17 and 21), naming kotlin.text.CharDirectionality.a(), a member that exists nowhere
// (a machine name of some other library member). Moved verbatim; this file stays in pending.
final class LazyHomeProviderUnreached {
    Object invoke(int kind) {
        switch (kind) {
            case 18:
                return CharDirectionality.a();
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
