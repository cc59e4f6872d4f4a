/*
 * Writes bytes and 16- or 32-bit integers to an underlying stream in a chosen byte order,
 * big-endian unless one is given. Byte-array writes go straight to the wrapped stream.
 * writeUnsignedInt and writeUnsignedShort check their argument's upper bound before reusing
 * writeInt and writeShort. The order field is public and not final, so it can be switched between
 * writes; both modes encode integers the same way.
 */
package app.callbacks2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class ByteOrderedOutputStream extends FilterOutputStream {
    public final int mode;
    public final OutputStream stream;
    /**
     * Read on every writeInt and writeShort call; a null order makes those calls write nothing.
     */
    public ByteOrder order;

    public ByteOrderedOutputStream(OutputStream outputStream) {
        super(outputStream);
        this.mode = 0;
        ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
        // The stream is kept in its own field so every write goes to it directly, skipping
        // FilterOutputStream's array write, which would otherwise send bytes one at a time.
        this.stream = outputStream;
        this.order = byteOrder;
    }

    public ByteOrderedOutputStream(OutputStream outputStream, ByteOrder byteOrder) {
        super( outputStream );
        this.mode = 1;
        this.stream = outputStream;
        this.order = byteOrder;
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        switch (this.mode) {
            case 0:
                this.stream.write(buffer);
                return;
            default:
                this.stream.write(buffer);
                return;
        }
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        switch (this.mode) {
            case 0:
                this.stream.write(buffer, offset, length);
                return;
            default:
                this.stream.write(buffer, offset, length);
                return;
        }
    }

    /**
     * Only the low 8 bits of i reach the stream, because OutputStream.write(int) discards the
     * rest.
     */
    public void writeByte(int i) throws IOException {
        this.stream.write(i);
    }

    public final void writeInt(int i) throws IOException {
        switch (this.mode) {
            case 0:
                ByteOrder byteOrder = this.order;
                ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
                OutputStream outputStream = this.stream;
                // Little-endian puts the least significant byte first: 0x12345678 is written as 78
                // 56 34 12, while the big-endian branch below writes 12 34 56 78.
                if (byteOrder == littleEndian) {
                    outputStream.write(i & 255);
                    outputStream.write((i >>> 8) & 255);
                    outputStream.write((i >>> 16) & 255);
                    outputStream.write((i >>> 24) & 255);
                    return;
                } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
                    outputStream.write((i >>> 24) & 255);
                    outputStream.write((i >>> 16) & 255);
                    outputStream.write((i >>> 8) & 255);
                    outputStream.write(i & 255);
                    return;
                } else {
                    return;
                }
            default:
                ByteOrder currentOrder = this.order;
                ByteOrder littleEndianOrder = ByteOrder.LITTLE_ENDIAN;
                OutputStream out = this.stream;
                if (currentOrder == littleEndianOrder) {
                    out.write(i & 255);
                    out.write((i >>> 8) & 255);
                    out.write((i >>> 16) & 255);
                    out.write((i >>> 24) & 255);
                    return;
                } else if (currentOrder == ByteOrder.BIG_ENDIAN) {
                    out.write((i >>> 24) & 255);
                    out.write((i >>> 16) & 255);
                    out.write((i >>> 8) & 255);
                    out.write(i & 255);
                    return;
                } else {
                    return;
                }
        }

    }

    public final void writeShort(short s) throws IOException {
        switch (this.mode) {
            case 0:
                ByteOrder byteOrder = this.order;
                ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
                OutputStream outputStream = this.stream;
                // For s = 0x1234 this branch writes 34 12 and the big-endian one writes 12 34;
                // masking with 255 after the shift drops the sign bits a negative short gains when
                // promoted to int.
                if (byteOrder == littleEndian) {
                    outputStream.write(s & 255);
                    outputStream.write((s >>> 8) & 255);
                    return;
                } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
                    outputStream.write((s >>> 8) & 255);
                    outputStream.write(s & 255);
                    return;
                } else {
                    return;
                }
            default:
                ByteOrder currentOrder = this.order;
                ByteOrder littleEndianOrder = ByteOrder.LITTLE_ENDIAN;
                OutputStream out = this.stream;
                if (currentOrder == littleEndianOrder) {
                    out.write(s & 255);
                    out.write((s >>> 8) & 255);
                    return;
                } else if (currentOrder == ByteOrder.BIG_ENDIAN) {
                    out.write((s >>> 8) & 255);
                    out.write(s & 255);
                    return;
                } else {
                    return;
                }
        }

    }

    public void writeUnsignedInt(long value) throws IOException {
        // Values up to 4294967295 fit in 32 bits; the cast to int keeps the bit pattern, so
        // 4294967295 becomes -1 and is written as FF FF FF FF.
        if (value > 4294967295L) {
            throw new IllegalArgumentException("val is larger than the maximum value of a 32-bit unsigned integer");
        }
        writeInt((int) value);
    }

    public void writeUnsignedShort(int i) throws IOException {
        // 65535 becomes (short) -1 after the cast and is written as FF FF.
        if (i > 65535) {
            throw new IllegalArgumentException("val is larger than the maximum value of a 16-bit unsigned integer");
        }
        writeShort((short) i);
    }
}
