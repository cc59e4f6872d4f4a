/*
 * Immutable value pairing a diary count with a load timestamp; two events are equal exactly when
 * both numbers match, and hashCode and toString are built from the same two fields.
 */
package app.backup;

/**
 * 日记加载完成事件
 */
public final class DiaryLoadedEvent {
    public final int diarySize;
    public final long loadedTime;

    public DiaryLoadedEvent(int diarySize, long loadedTime) {
        this.diarySize = diarySize;
        this.loadedTime = loadedTime;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DiaryLoadedEvent)) {
            return false;
        }
        DiaryLoadedEvent diaryLoadedEvent = (DiaryLoadedEvent) obj;
        return this.diarySize == diaryLoadedEvent.diarySize && this.loadedTime == diaryLoadedEvent.loadedTime;
    }

    @Override
    public final int hashCode() {
        // The int's hash times 31 is added to the long's hash; for diarySize 2 and loadedTime 5
        // this gives 5 + 2 * 31 = 67.
        return Long.hashCode(this.loadedTime) + (Integer.hashCode(this.diarySize) * 31);
    }

    @Override
    public final String toString() {
        return "DiaryLoadedEvent(diarySize=" + this.diarySize + ", loadedTime=" + this.loadedTime + ")";
    }
}
