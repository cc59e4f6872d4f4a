package notebook;

public final class StringState {
	public final StringBuilder buffer = new StringBuilder();
	public boolean finished;
	public final HorizontalScrollContainer source;

	/**
	 * buffer starts empty and finished starts false.
	 */
	public StringState(HorizontalScrollContainer byteReader) {
		this.source = byteReader;
	}
}
