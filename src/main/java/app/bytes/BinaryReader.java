/*
 * Decodes typed values and string tables from a ByteBuffer, moving its position forward as it
 * reads. readStringTable reads the table's offset array and decodes each string as UTF-8 or
 * UTF-16, depending on a header flag. For UTF-8 it reads the length prefixes with readVarLength.
 * It returns a StringPool, and readValue passes such a pool to the reference values it builds.
 */
package app.bytes;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import common.Clock;

import entries.StringIndexEntry;

import values.DataValue;
import values.TableHeader;

import holders.StringPool;

/**
 * Utility methods for reading bytes.
 */
public final class BinaryReader {

    /**
     * Charset used to decode string entries when the table's UTF-8 flag is set.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    // One or two bytes; the high bit of the first byte selects the two-byte form.
    public static int readVarLength(ByteBuffer buffer) {
        // Masking with 0xFF makes the byte unsigned. A lone 0x45 gives 69, and 0x81 0x02 gives
        // ((0x81 & 0x7F) << 8) + 0x02 = 258, so results lie between 0 and 0x7FFF.
        short firstByte = (short) (buffer.get() & 0xFF);
        if ((firstByte & 0x80) != 0) {
            short secondByte = (short) (buffer.get() & 0xFF);
            return ((firstByte & 0x7F) << 8) + secondByte;
        } else {
            return firstByte;
        }
    }

    @Nullable
    public static DataValue readValue(ByteBuffer buffer, StringPool stringPool) {
        // The result of the Clock call and the byte read after it are both discarded; the type
        // byte read next selects the case.
        Clock.readUnsignedShort(buffer);
        buffer.get();

        short t = (short) (buffer.get() & 0xFF);
        DataValue value = null;
        // Every case except 0x00 reads a further four-byte int, so a null entry reads no payload.
        switch (t) {
            case 0x00: {
                value = DataValue.NullValue.INSTANCE;
                break;
            }
            case 0x01: {
                int intValue = buffer.getInt();
                value = new DataValue.ResourceIdValue(intValue);
                break;
            }
            case 0x03: {
                int referenceValue = buffer.getInt();
                // A negative reference returns null instead of a value, after its four bytes have
                // already been consumed.
                if (referenceValue < 0) {
                    return null;
                }
                value = new DataValue.ReferenceValue(referenceValue, stringPool);
                break;
            }
            case 0x05: {
                int bValue = buffer.getInt();
                value = new DataValue.DimensionValue(bValue);
                break;
            }
            case 0x06: {
                int bValue = buffer.getInt();
                value = new DataValue.FractionValue(bValue);
                break;
            }
            case 0x10: {
                int bValue = buffer.getInt();
                value = new DataValue.DecimalValue(bValue);
                break;
            }
            case 0x11: {
                int bValue = buffer.getInt();
                value = new DataValue.HexValue(bValue);
                break;
            }
            case 0x12: {
                int bValue = buffer.getInt();
                value = new DataValue.BooleanValue(bValue);
                break;
            }
            // Two type codes share each PackedIntValue form; the forms differ only in the second
            // argument, 8 here and 6 below.
            case 0x1C:
            case 0x1E: {
                int bValue = buffer.getInt();
                value = new DataValue.PackedIntValue(bValue, 8);
                break;
            }
            case 0x1D:
            case 0x1F: {
                int bValue = buffer.getInt();
                value = new DataValue.PackedIntValue(bValue, 6);
                break;
            }
            // Unknown codes keep both the int payload and the type byte, so every type code
            // produces a value.
            default: {
                int bValue = buffer.getInt();
                value = new DataValue.RawValue(bValue, t);
                break;
            }
        }

        return value;
    }

    /**
     * Expects the buffer to sit just past the table header, with header.stringCount 32-bit offsets
     * next. An empty table yields a pool that holds no strings.
     */
    public static StringPool readStringTable(ByteBuffer buffer, TableHeader header) {
        long currentPos = buffer.position();

        // read ids
        int[] ids = new int[header.stringCount];
        if (header.stringCount > 0) {
            for (int i = 0; i < header.stringCount; i++) {
                ids[i] = (int) (buffer.getInt() & 0xffffffffL);
            }
        }

        boolean utf8 = (header.flags & 0x100L) != 0;
        // Turns the header-relative stringsStart into a buffer position by taking currentPos -
        // headerSize as where the header began. For example, headerSize 28, position 128 and
        // stringsStart 100 give 200.
        long dataOffset = header.stringsStart + currentPos - header.headerSize;
        Clock.seek(buffer, dataOffset);

        StringIndexEntry[] offsets = new StringIndexEntry[header.stringCount];

        for (int stringIndex = 0; stringIndex < header.stringCount; stringIndex++) {
            int id = ids[stringIndex];
            StringIndexEntry value = new StringIndexEntry();
            value.index = stringIndex;
            // Each id is an offset from the start of the string data.
            value.offset = dataOffset + (id & 0xffffffffL);
            offsets[stringIndex] = value;
        }


        StringPool strings = new StringPool(6, false);
        strings.data = new String[header.stringCount];
        long lastStringOffset = -1;
        String lastString = null;

        for (int i = 0; i < offsets.length; i++) {
            StringIndexEntry stringOffset = offsets[i];
            // An entry reuses a decoded string only when its offset equals that of the entry just
            // before it; equal offsets further apart are decoded again.
            if (stringOffset.offset == lastStringOffset) {
                ((String[]) strings.data)[stringOffset.index] = lastString;
                continue;
            }

            Clock.seek(buffer, stringOffset.offset);

            String s;
            if (utf8) {
                // UTF-8 entries carry two length prefixes. Only the second, the byte count, sizes
                // the read, and one byte after the string is also consumed.
                int charSymbolsCount = readVarLength(buffer);
                int length = readVarLength(buffer);
                byte[] buf = new byte[length];
                buffer.get(buf);
                s = new String(buf, UTF_8);
                buffer.get();
            } else {
                // UTF-16 lengths count chars, and a set high bit adds a second short. For example,
                // 0x8001 followed by 0x0002 gives (1 << 16) + 2 = 65538. Two bytes after the chars
                // are consumed.
                int stringLength = buffer.getShort() & 0xffff;
                if ((stringLength & 0x8000) != 0) {
                    stringLength = ((stringLength & 0x7fff) << 16) + (buffer.getShort() & 0xffff);
                }

                StringBuilder sb = new StringBuilder(stringLength);
                for (int j = 0; j < stringLength; j++) {
                    sb.append(buffer.getChar());
                }
                s = sb.toString();

                buffer.getShort();
            }

            ((String[]) strings.data)[stringOffset.index] = s;

            lastStringOffset = stringOffset.offset;
            lastString = s;
        }

        // The final target comes from the start position plus the body size, not from where the
        // last string ended.
        Clock.seek(buffer, currentPos + header.getBodySize());

        return strings;
    }
}
