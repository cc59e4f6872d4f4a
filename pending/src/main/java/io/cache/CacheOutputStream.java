/*
 * Buffers written bytes in a ByteCache of 512-byte blocks, where index >> 9 picks the block and &
 * 0x1ff the offset inside it. Bytes are copied to the wrapped OutputStream only when seek moves
 * flushedPosition forward, and then the blocks lying wholly before that point are dropped. Writes
 * land at streamPosition and extend the cache as needed, and reads return cached bytes, so data
 * can be read back and overwritten until its block is released. writeBits packs bits into the byte
 * at streamPosition, tracking bitOffset, and every byte write first calls flushBits to complete an
 * open partial byte. Multi-byte values follow byteOrder.
 */
package io.cache;

import memory.ByteCache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class CacheOutputStream extends ByteStreamBase
  implements DataOutput {
  /**
   * Shared by writeShort, writeInt and writeLong; write copies it into the cache before returning,
   * so the next call may refill it.
   */
  public final byte[]       scratch = new byte[8];
  public final ByteCache    cache   = new ByteCache();
  public final OutputStream out;

  @Override
  public final void close() throws IOException {
    final ByteCache cache = this.cache;
    final long      size  = cache.length;
    // Moves to the cache end and seeks there, so seek copies to out every byte flushedPosition
    // passes over before the blocks are cleared.
    setPosition(size);
    seek(size);

    checkClosed();
    closed = true;

    ((ArrayList) cache.blocks).clear();
    cache.length = 0L;
  }

  public final void flushBits() throws IOException {
    checkClosed();
    final int len = bitOffset;
    // A bitOffset of 0 means no partial byte is open.
    if (len == 0) return;
    // read also sets bitOffset to 0, so the write below does not come back into this method's
    // partial-byte path.
    final int b = read();
    final int b2;
    if (b == -1) {
      b2 = 0;
      bitOffset = 0;
    } else {
      checkClosed();
      setPosition(streamPosition - 1L);
      // Keeps the len bits already written and zeroes the rest: len 3 gives -1 << 5, mask 0xE0, so
      // 0b10110110 becomes 0b10100000.
      b2 = -1 << 8 - len & b;
    }
    write(b2);
  }

  @Override
  public final int read() {
    bitOffset = 0;
    // Reads come only from the cache; nothing is read from out.
    final int b = cache.readAt(streamPosition);
    if (b >= 0) {
      ++streamPosition;
    }
    return b;
  }

  @Override
  public final int read(final byte[] b, final int sOff, final int size) {
    bitOffset = 0;
    final int len = cache.readInto(streamPosition, b, sOff, size);
    if (len > 0) {
      streamPosition += len;
    }
    return len;
  }

  @Override
  public final void seek(final long loc) throws IOException {
    final OutputStream out = this.out;
    // from and to are flushedPosition before and after super.seek, and the bytes between them are
    // the ones copied to out.
    final long from = flushedPosition;
    super.seek(loc);
    final long to = flushedPosition;
    final int  len = (int) (to - from);
    final ByteCache cache = this.cache;
    if (len + from > cache.length) {
      throw new IndexOutOfBoundsException("Argument out of cache");
    }
    // Example: from 500 and to 1030 give len 530, starting in block 0 at offset 500; the loop
    // writes 12 bytes, then 512 from block 1, then 6 from block 2.
    int i = (int) (from >> 9);
    int off = (int) (from & 0x1ffL);
    // Blocks below firstBlock were set to null by an earlier seek, so their bytes can no longer be
    // written out.
    if (i < cache.firstBlock) {
      throw new IndexOutOfBoundsException(
        "The requested data are already disposed"
      );
    }
    final ArrayList l = (ArrayList) cache.blocks;
    int rem = len;
    // Write the newly flushed bytes to the underlying stream
    while (rem > 0) {
      final byte[] blk = (byte[]) l.get(i);
      final int    cln = Math.min(512 - off, rem);
      out.write(blk, off, cln);
      ++i;
      rem -= cln;
      off = 0;
    }

    // With to 1030, newDisp is 2, so blocks 0 and 1 are nulled and firstBlock becomes 2; block 2
    // still holds bytes 1024 to 1029 and is kept.
    final int newDisp = (int) (to >> 9);
    final int oldDisp = cache.firstBlock;

    // Release the blocks that lie entirely before the flushed position
    if (newDisp > oldDisp) {
      for (i = oldDisp; i < newDisp; ++i) {
        l.set(i, null);
      }
      cache.firstBlock = newDisp;
    }

    out.flush();
  }

  @Override
  public final void write(final byte[] buf, final int off, final int len)
  throws IOException {
    // Completes any partial byte first, so the copy starts on a whole byte at streamPosition.
    flushBits();
    long i = streamPosition;

    final ByteCache cache = this.cache;
    if (len > buf.length - off || len < 0 || off < 0) {
      throw new IndexOutOfBoundsException();
    }
    if (len == 0) return;

    // last is the index of the final byte; extendTo makes the cache cover it before the block
    // lookups below.
    final long last = i + len - 1;
    if (last >= cache.length) {
      cache.extendTo(last);
    }

    int tslen = len;
    int toff = off;
    // Splits the copy at block edges: position 510 and len 5 copy 2 bytes into block 0 at offset
    // 510, then 3 into block 1 at offset 0.
    while (tslen > 0) {
      final byte[] blk = (byte[]) ((ArrayList) cache.blocks).get((int) (i >> 9));
      final int bk = (int) (i & 0x1ffL);
      final int cln = Math.min(512 - bk, tslen);
      System.arraycopy(buf, toff, blk, bk, cln);
      i = i + cln;
      tslen -= cln;
      toff += cln;
    }

    streamPosition = streamPosition + len;
  }

  /**
   * Writes the low n bits of bits, most significant first, starting at bitOffset in the byte at
   * streamPosition; a trailing partial byte leaves streamPosition on it with bitOffset set to its
   * used bits.
   */
  public final void writeBits(final int n, final long bits)
  throws IOException {
    checkClosed();
    int b2;
    int nn = n;
    final int offset = bitOffset;

    if (offset > 0) {
      final int head = 8 - offset;
      // The existing byte is read so its high offset bits survive, and a -1 from read is treated
      // as 0. read clears bitOffset, so the writes below skip flushBits' partial-byte path.
      b2 = read();

      if (b2 == -1) {
        b2 = 0;
      } else {
        checkClosed();
        // read moved past the byte; stepping back makes the write replace it.
        setPosition(streamPosition - 1L);
      }

      if (nn >= head) {
        // The mask has the low head bits set, so head 5 gives 0x1F; the top head bits of what
        // remains fill the free part and complete the byte.
        final int mask = -1 >>> 32 - head;
        nn -= head;
        write((int) (b2 & ~mask | bits >> nn & mask));
      } else {
        final int end = offset + nn;
        // The bits fit inside this byte: offset 3 and nn 2 give end 5 and shift 3, placing them
        // under mask 0x18. The position then steps back to stay on this byte, and bitOffset
        // becomes 5.
        final int mask = (1 << nn) - 1;
        final int shift = 8 - end;
        write((int) (b2 & ~(mask << shift) | (mask & bits) << shift));

        checkClosed();
        setPosition(streamPosition - 1L);

        bitOffset = end;
        nn = 0;
      }
    }

    // Whole bytes are taken from the top of the bits that remain.
    while (nn > 7) {
      write((int) (bits >> nn - 8 & 0xff));
      nn -= 8;
    }

    if (nn > 0) {
      // The leftover nn bits are left-aligned in a fresh byte with zeros below. The position stays
      // on that byte and bitOffset records nn.
      b2 = (int) (bits << (8 - nn) & 0xff);

      write(b2);
      checkClosed();
      setPosition(streamPosition - 1L);
      bitOffset = nn;
    }
  }

  @Override public final void writeBoolean(final boolean v) throws IOException {
    // true is stored as 1 and false as 0.
    write(v ? 1 : 0);
  }

  @Override public final void writeByte(final int v) throws IOException {
    write(v);
  }

  @Override public final void writeBytes(final String s) throws IOException {
    // Each char is written as its low-order byte.
    final byte[] b = new byte[s.length()];
    for (int i = 0; i < b.length; ++i) {
      b[i] = (byte) s.charAt(i);
    }
    write(b);
  }

  @Override public final void writeChar(final int v) throws IOException {
    // Chars go through writeShort, so they follow byteOrder.
    writeShort(v);
  }

  @Override public final void writeChars(final String s) throws IOException {
    final char[] data = s.toCharArray();
    // skip is fixed at 0, so every char of s is written.
    final int skip = 0;
    final int len = data.length;
    if (skip < 0 || skip > data.length) {
      throw new IndexOutOfBoundsException();
    }
    for (int i = 0; i < len; ++i) {
      writeShort(data[skip + i]);
    }
  }

  @Override public final void writeDouble(final double v) throws IOException {
    writeLong(Double.doubleToLongBits(v));
  }

  @Override public final void writeFloat(final float v) throws IOException {
    writeInt(Float.floatToIntBits(v));
  }

  @Override public final void writeInt(final int v) throws IOException {
    // byteOrder decides whether scratch[0] gets the most or the least significant byte.
    if (byteOrder == ByteOrder.BIG_ENDIAN) {
      scratch[0] = (byte) (v >> 24);
      scratch[1] = (byte) (v >> 16);
      scratch[2] = (byte) (v >>  8);
      scratch[3] = (byte) v;
    } else {
      scratch[3] = (byte) (v >> 24);
      scratch[2] = (byte) (v >> 16);
      scratch[1] = (byte) (v >>  8);
      scratch[0] = (byte) v;
    }
    write(scratch, 0, 4);
  }

  @Override public final void writeLong(final long v) throws IOException {
    if (byteOrder == ByteOrder.BIG_ENDIAN) {
      scratch[0] = (byte) (v >> 56);
      scratch[1] = (byte) (v >> 48);
      scratch[2] = (byte) (v >> 40);
      scratch[3] = (byte) (v >> 32);
      scratch[4] = (byte) (v >> 24);
      scratch[5] = (byte) (v >> 16);
      scratch[6] = (byte) (v >>  8);
      scratch[7] = (byte) v;
    } else {
      scratch[7] = (byte) (v >> 56);
      scratch[6] = (byte) (v >> 48);
      scratch[5] = (byte) (v >> 40);
      scratch[4] = (byte) (v >> 32);
      scratch[3] = (byte) (v >> 24);
      scratch[2] = (byte) (v >> 16);
      scratch[1] = (byte) (v >>  8);
      scratch[0] = (byte) v;
    }
    write(scratch, 0, 8);
  }

  @Override public final void writeShort(final int v) throws IOException {
    if (byteOrder == ByteOrder.BIG_ENDIAN) {
      scratch[0] = (byte) (v >> 8);
      scratch[1] = (byte) v;
    } else {
      scratch[1] = (byte) (v >> 8);
      scratch[0] = (byte) v;
    }
    write(scratch, 0, 2);
  }

  @Override public final void writeUTF(final String str) throws IOException {
    final ByteOrder order = byteOrder;
    // The bytes come from DataOutputStream, and write copies them unchanged whatever byteOrder is
    // set.
    byteOrder = ByteOrder.BIG_ENDIAN;
    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // DataOutputStream always writes a big-endian two-byte length followed by modified UTF-8. If
      // it throws for an encoding over 65535 bytes, byteOrder is still restored.
      new DataOutputStream(baos).writeUTF(str);

      final byte[] buf = baos.toByteArray();
      write(buf, 0, buf.length);
    } finally {
      byteOrder = order;
    }
  }

  public CacheOutputStream(final OutputStream stream) {
    super();
    // Rejected here because seek and close write to out.
    if (stream == null) {
      throw new IllegalArgumentException("stream == null!");
    }
    out = stream;
  }

  @Override public final void write(final byte[] data) throws IOException {
    // A null array fails on data.length.
    write(data, 0, data.length);
  }

  @Override
  public final void write(final int data) throws IOException {
    // Completes any partial byte first, so this byte lands after it.
    flushBits();

    long i = streamPosition;
    final ByteCache cache = this.cache;

    if (i >= cache.length) {
      // Grows the cache so index i exists in its block list; only the low 8 bits of data are
      // stored.
      cache.extendTo(i);
    }

    ((byte[]) ((ArrayList) cache.blocks).get((int) (i >> 9)))[(int) (i & 0x1ffL)] = (byte) data;
    // bitOffset is 0 here, since flushBits returns early only when it is already 0.
    streamPosition++;
  }
}
