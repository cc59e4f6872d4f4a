/*
 * Immutable holder of six notebook and diary collaborators, with value equality and a readable
 * string form over all six.
 */
package notebook;

import app.notebook.DiaryRecordFetcher;
import app.notebook.ListSyncLambda;
import app.notebook.NotebookDiaryLoader;
import app.notebook.NotebookIdsUpdateLambda;
import app.notebook.NotebookPreloadTask;
import app.notebook.SyncRecordUploader;

public final class DiaryHost {
	public final DiaryRecordFetcher loadDiary;
	public final NotebookDiaryLoader loadHeaders;
	public final NotebookPreloadTask loadNotebooks;
	public final ListSyncLambda entryCounts;
	public final NotebookIdsUpdateLambda reorderNotebooks;
	public final SyncRecordUploader saveNotebook;

    /**
     * Arguments are stored without checks, and equals and hashCode call methods on every field, so
     * each argument must be non-null.
     */
    public DiaryHost(NotebookPreloadTask loadNotebooks, NotebookDiaryLoader loadHeaders, DiaryRecordFetcher loadDiary, SyncRecordUploader saveNotebook, NotebookIdsUpdateLambda reorderNotebooks, ListSyncLambda entryCounts) {
        this.loadNotebooks = loadNotebooks;
        this.loadHeaders = loadHeaders;
        this.loadDiary = loadDiary;
        this.saveNotebook = saveNotebook;
        this.reorderNotebooks = reorderNotebooks;
        this.entryCounts = entryCounts;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DiaryHost)) {
            return false;
        }
		DiaryHost diaryHost = (DiaryHost) obj;
		// Fields are compared in constructor order, and the && chain stops at the first pair that
		// differs.
		if (this.loadNotebooks.equals(diaryHost.loadNotebooks) && this.loadHeaders.equals(diaryHost.loadHeaders) && this.loadDiary.equals(diaryHost.loadDiary) && this.saveNotebook.equals(diaryHost.saveNotebook) && this.reorderNotebooks.equals(diaryHost.reorderNotebooks) && this.entryCounts.equals(diaryHost.entryCounts)) {
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Folds the six hashes with the usual multiplier 31, loadNotebooks innermost, so field
		// order changes the result. Equal holders hash alike because equals compares the same six
		// fields.
		return this.entryCounts.hashCode() + ((this.reorderNotebooks.hashCode() + ((this.saveNotebook.hashCode() + ((this.loadDiary.hashCode() + ((this.loadHeaders.hashCode() + (this.loadNotebooks.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
	}

	@Override
	public final String toString() {
		// Lists the fields in constructor order under the label YourDiaryHost.
		return "YourDiaryHost(loadNotebooks=" + this.loadNotebooks + ", loadHeaders=" + this.loadHeaders + ", loadDiary=" + this.loadDiary + ", saveNotebook=" + this.saveNotebook + ", reorderNotebooks=" + this.reorderNotebooks + ", entryCounts=" + this.entryCounts + ")";
	}
}
