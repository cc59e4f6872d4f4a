/*
 * Loads a packed surface table from a classpath resource once, at class initialization. It checks
 * the header and total length, reads seven parameters that must rise strictly from 0 to 1, then
 * reads the short table and rebuilds it from three layers of delta encoding. Any failure is
 * rethrown unchecked out of the static initializer, so the class fails to initialize. SurfaceCache
 * reads params so that this load runs before grids are built.
 */
package notebook;

import com.google.android.gms.internal.measurement.W1_2;

import app.util6.ArchiveUtils;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import text.StringFormat;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Iterator;

public abstract class FlexPaperSurface {
	public static final double[] params;
	public static final short[] table;

	static {
		try {
			// The leading slash resolves from the classpath root, and a missing resource gives
			// null.
			InputStream stream = FlexPaperSurface.class.getResourceAsStream("/flexible-paper-v2.bin");
			if (stream == null) {
				throw new IllegalStateException("Missing flexible paper surface");
			}

			byte[] byteArray;
			try {
				// If reading fails, closeFinally closes the stream and the error is rethrown; on
				// success the stream is closed below.
				byteArray = kotlin.io.ByteStreamsKt.readBytes(stream);
			} catch (Throwable e) {
				try {
					throw e;
				} finally {
					kotlin.io.CloseableKt.closeFinally(stream, e);
				}
			}

			stream.close();
			ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN);
			// Header: magic, grid width, grid height, two block sizes and sample count.
			if (byteBuffer.getInt() != 844121678 || byteBuffer.getShort() != 28 || byteBuffer.getShort() != 24
					|| byteBuffer.getShort() != 61 || byteBuffer.getShort() != 7 || byteBuffer.getInt() != 30000) {
				throw new IllegalStateException("Invalid flexible paper surface");
			}

			// Expected length: 16 header bytes, one float and seven floats make 48 bytes, plus
			// 928725 shorts of 2 bytes, giving 1857498.
			if (!(Math.abs(byteBuffer.getFloat() - 1.418919F) < 1e-06) || byteArray.length != 1857498) {
				throw new IllegalStateException("Invalid flexible paper surface dimensions");
			}

			double[] paramsChunk = new double[7];
			for (int i = 0; i < 7; i++) {
				paramsChunk[i] = byteBuffer.getFloat();
			}
			params = paramsChunk;

			// The parameters must run from 0 to 1 in strictly increasing order.
			boolean ordered = params[0] == 0.0 && params[6] == 1.0;
			if (ordered) {
				Iterable range = ArchiveUtils.INSTANCE.rangeUntil(0, 6);
				if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
					Iterator iterator = range.iterator();
					while (((IntProgressionIterator) iterator).hasNext()) {
						int k = ((IntProgressionIterator) iterator).nextInt();
						// A single adjacent pair that is not strictly increasing fails the whole
						// check.
						if (!(params[k] < params[k + 1])) {
							ordered = false;
							break;
						}
					}
				}
			}
			if (!ordered) {
				throw new IllegalStateException("Check failed.");
			}

			// 928725 = 7 × 132675, 132675 = 61 × 2175, 2175 = 25 × 87 and 87 = 29 × 3, so each
			// call below accumulates one nesting level.
			table = new short[928725];
			// The short view starts at the buffer's current position, byte 48, and keeps its
			// little-endian order.
			byteBuffer.asShortBuffer().get(table);

			accumulateStride(132675, 2175);
			accumulateStride(2175, 87);
			accumulateStride(87, 3);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Undoes the delta encoding: inside each block of the given size, every value is added to the one stride places before it.
	public static void accumulateStride(int size, int stride) {
		short[] table = FlexPaperSurface.table;
		int lastIndex = table.length - 1;
		if (size <= 0) {
			throw new IllegalArgumentException(StringFormat.format(size, "Step must be positive, was: ", "."));
		}

		int blockStart = 0;
		// The largest multiple of size not above lastIndex; for size 132675 and lastIndex 928724
		// it is 796050, so seven blocks are walked.
		int lastBlockStart = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, lastIndex, size);
		if (lastBlockStart >= 0) {
			while (true) {
				int blockEnd = blockStart + size;
				for (int index = blockStart + stride; index < blockEnd; index++) {
					// Compound assignment narrows back to short, so a sum outside the short range
					// wraps around.
					table[index] += table[index - stride];
				}

				if (blockStart == lastBlockStart) {
					return;
				}

				blockStart = blockEnd;
			}
		}
	}

	/**
	 * The unchecked cast is erased, so any Throwable is rethrown without being declared.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
