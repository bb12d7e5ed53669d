/*
 * Encodes values as one tag byte followed by the value's data, big-endian through
 * DataOutputStream, and decodes them back. Serialize drives a recursive write that nests maps,
 * collections and arrays and falls back to ObjectUtil.toMap for any other object. ObjectConvert
 * decodes one value from a buffer offset and converts it to the requested class. Strings, decimals
 * and byte arrays carry an int length before their bytes; maps, collections and arrays carry an
 * int count before their items.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.ByteWriter;
import zalsaTix.bytecodes.ObjectUtil;
import zalsaTix.bytecodes.b;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A tagged binary form of values: one tag byte, then the value.
 */
public final class ByteTool {
	/**
	 * These numbers are the stored format: renumbering them makes data written earlier decode as
	 * other types.
	 */
	private static final int NULL = 0, BOOLEAN = 1, BYTE = 2, CHAR = 3, SHORT = 4, INT = 5, LONG = 6,
			FLOAT = 7, DOUBLE = 8, STRING = 9, DECIMAL = 10, DATE = 11, UUID_ = 12, BYTES = 13, MAP = 14,
			COLLECTION = 15, ARRAY = 16;

	/**
	 * Writes o; an object of any type not listed above is written as the map of its fields.
	 */
	public static void Serialize(Object o, ByteWriter writer) {
		try {
			write(o, new DataOutputStream(writer));
		} catch (IOException e) {
			throw b.a(e.toString());
		}
	}

	/**
	 * Reads the value at index and turns it into type: a map into a HashMap, Local or object, a
	 * scalar of another class through BoxSystem.performance.ChangeType.
	 */
	public static Object ObjectConvert(Class<?> type, byte[] buffer, int index) {
		Object v;
		try {
			// Reading starts at index and may run to the buffer's end; bytes after the first value
			// are left unread.
			v = read(new DataInputStream(new ByteArrayInputStream(buffer, index, buffer.length - index)));
		} catch (IOException e) {
			throw b.a(e.toString());
		}
		return convert(v, type);
	}

	@SuppressWarnings("unchecked")
	private static Object convert(Object v, Class<?> type) {
		// A null, or a value already of the requested class, is returned as is, so Object.class
		// leaves every decoded value unchanged.
		if (v == null || type.isInstance(v)) {
			return v;
		}
		// Decoded maps are LinkedHashMaps, which already pass for Map or HashMap, so only other
		// targets such as Local or a field class get here.
		if (v instanceof Map) {
			return new BEntity((Map<String, Object>) v).select(type);
		}
		return BoxSystem.performance.ChangeType(v, type);
	}

	private static void write(Object o, DataOutputStream out) throws IOException {
		if (o == null) {
			out.writeByte(NULL);
		} else if (o instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean((Boolean) o);
		} else if (o instanceof Byte) {
			out.writeByte(BYTE);
			out.writeByte((Byte) o);
		} else if (o instanceof Character) {
			out.writeByte(CHAR);
			out.writeChar((Character) o);
		} else if (o instanceof Short) {
			out.writeByte(SHORT);
			out.writeShort((Short) o);
		} else if (o instanceof Integer) {
			out.writeByte(INT);
			out.writeInt((Integer) o);
		} else if (o instanceof Long) {
			out.writeByte(LONG);
			out.writeLong((Long) o);
		} else if (o instanceof Float) {
			out.writeByte(FLOAT);
			out.writeFloat((Float) o);
		} else if (o instanceof Double) {
			out.writeByte(DOUBLE);
			out.writeDouble((Double) o);
		} else if (o instanceof String || o instanceof BigDecimal) {
			out.writeByte(o instanceof String ? STRING : DECIMAL);
			writeBytes(o.toString().getBytes(StandardCharsets.UTF_8), out);
		} else if (o instanceof Date) {
			out.writeByte(DATE);
			out.writeLong(((Date) o).getTime());
		} else if (o instanceof UUID) {
			out.writeByte(UUID_);
			out.writeLong(((UUID) o).getMostSignificantBits());
			out.writeLong(((UUID) o).getLeastSignificantBits());
		} else if (o instanceof byte[]) {
			out.writeByte(BYTES);
			writeBytes((byte[]) o, out);
		} else if (o instanceof Map) {
			out.writeByte(MAP);
			out.writeInt(((Map<?, ?>) o).size());
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				write(e.getKey(), out);
				write(e.getValue(), out);
			}
		} else if (o instanceof Collection || o instanceof Object[]) {
			Collection<?> items = o instanceof Collection ? (Collection<?>) o : Arrays.asList((Object[]) o);
			out.writeByte(o instanceof Collection ? COLLECTION : ARRAY);
			out.writeInt(items.size());
			for (Object item : items) {
				write(item, out);
			}
		} else {
			write(ObjectUtil.toMap(o), out);
		}
	}

	private static void writeBytes(byte[] bytes, DataOutputStream out) throws IOException {
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		// The length is read before any bytes, so a negative length from damaged data fails at the
		// allocation.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}

	private static Object read(DataInputStream in) throws IOException {
		// readByte is signed, so a tag byte above 127 arrives negative and reaches default.
		int tag = in.readByte();
		switch (tag) {
		case NULL:
			return null;
		case BOOLEAN:
			return in.readBoolean();
		case BYTE:
			return in.readByte();
		case CHAR:
			return in.readChar();
		case SHORT:
			return in.readShort();
		case INT:
			return in.readInt();
		case LONG:
			return in.readLong();
		case FLOAT:
			return in.readFloat();
		case DOUBLE:
			return in.readDouble();
		case STRING:
			return new String(readBytes(in), StandardCharsets.UTF_8);
		case DECIMAL:
			return new BigDecimal(new String(readBytes(in), StandardCharsets.UTF_8));
		case DATE:
			return new Date(in.readLong());
		case UUID_:
			// Java evaluates arguments left to right, so the most significant half, written first,
			// is read first.
			return new UUID(in.readLong(), in.readLong());
		case BYTES:
			return readBytes(in);
		case MAP:
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			for (int n = in.readInt(); n > 0; n--) {
				map.put(read(in), read(in));
			}
			return map;
		case COLLECTION:
		case ARRAY:
			List<Object> list = new ArrayList<Object>();
			for (int n = in.readInt(); n > 0; n--) {
				list.add(read(in));
			}
			// Both tags share one reader and differ only in the result. An ARRAY becomes an
			// Object[], and a COLLECTION always becomes an ArrayList, so a Set written earlier
			// reads back as a list.
			return tag == ARRAY ? list.toArray() : list;
		default:
			throw b.a("Unknown tag " + tag);
		}
	}
}
