/*
 * Checks a reported free-space value against a required size and throws InsufficientBackupStorage
 * when it falls short. A null value, or one at least the required size, passes and returns Unit.
 */
package com.lp.diary.time.lock.feature.dialog;

import kotlin.Unit;
import com.lp.diary.time.lock.feature.backup.BackupStorageFailure;
import com.lp.diary.time.lock.feature.backup.InsufficientBackupStorage;
import kotlin.jvm.functions.Function1;

public final class StorageSpaceCheck implements Function1 {

    public final long required;

    public final long available;

    public StorageSpaceCheck(long j, long j2) {
        this.required = j;
        this.available = j2;
    }

    @Override
    public Object invoke(Object obj) {
        Long l = (Long) obj;
        // The test is strict: with required 500, a value of 300 fails and a value of 500 passes.
        if (l != null && l < this.required) {
            BackupStorageFailure failure = new BackupStorageFailure(this.available, this.required, l);
            // Thrown without a checked-exception declaration on invoke
            throw sneakyThrow(new InsufficientBackupStorage(failure));
        }
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the throwable leave unwrapped, so the declared RuntimeException
        // result is never actually returned.
        throw (T) thrown;
    }
}
