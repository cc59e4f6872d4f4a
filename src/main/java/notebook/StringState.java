/*
 * Mutable holder pairing a text buffer and a finished flag with its source item.
 */
package notebook;

public final class StringState {
	public final StringBuilder buffer = new StringBuilder();
	public boolean finished;
	public final NotebookListItem source;

	public StringState(NotebookListItem byteReader) {
		this.source = byteReader;
	}
}
