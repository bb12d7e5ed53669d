/*
 * Static helpers: TypeConvert builds maps and object arrays from loose arguments, DBDebug deletes
 * a database's files on disk and times work with one shared stopwatch, and CPerformance prints
 * timestamped messages when enabled, fills numbered placeholders and converts values between types
 * by way of their text.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.Replication.QBuffer;
import zalsaTix.bytecodes.IndexNames;
import zalsaTix.bytecodes.LogNames;
import zalsaTix.bytecodes.ObjectUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class BoxSystem {

	public static class TypeConvert {

		/**
		 * A HashMap argument comes back as the same instance, any other map as a new copy.
		 */
		public static HashMap<String, Object> ToHashMap(
				Map<String, Object> protoType) {
			if (protoType instanceof HashMap) {
				return ((HashMap<String, Object>) protoType);
			} else {
				return new HashMap<String, Object>(protoType);
			}
		}

		/**
		 * Reads the arguments as key-value pairs with keys cast to String; an odd count throws
		 * ArrayIndexOutOfBoundsException on the last key.
		 */
		private static Map<String, Object> amap(Map<String, Object> map,
				Object... objs) {
			for (int i = 0; i < objs.length; i += 2) {
				map.put((String) objs[i], objs[i + 1]);
			}
			return map;
		}

		/**
		 * A single Map is copied, a single other object is turned into a map by ObjectUtil.toMap,
		 * and anything else is read as pairs, e.g. map("a", 1, "b", 2) gives {a=1, b=2}.
		 */
		public static HashMap<String, Object> map(Object... objs) {
			if (objs.length == 1 && objs[0] instanceof Map) {
				return new HashMap<String, Object>((Map) objs[0]);
			} else if (objs.length == 1) {
				return (HashMap<String, Object>) ObjectUtil.toMap(objs[0]);
			}
			return (HashMap<String, Object>) amap(
					new HashMap<String, Object>(), objs);
		}

		public static LinkedHashMap<String, Object> linkedmap(Object... objs) {
			return (LinkedHashMap<String, Object>) amap(
					new LinkedHashMap<String, Object>(), objs);
		}

		public static Object[] array() {
			return new Object[0];
		}

		public static Object[] array0(Object[] objs) {
			return objs;
		}

		/**
		 * An Iterable is flattened into its elements; any other object becomes a one-element
		 * array.
		 */
		public static Object[] array1(Object obj) {
			if (obj instanceof Iterable<?>) {
				return array3((Iterable<?>) obj);
			}
			return new Object[] { obj };
		}

		/**
		 * Returns a new array one element longer with obj at the end, e.g. [x, y] and z give [x,
		 * y, z]; the input array is left unchanged.
		 */
		public static Object[] array2(Object[] objs, Object obj) {
			Object[] newObjs = new Object[objs.length + 1];
			System.arraycopy(objs, 0, newObjs, 0, objs.length);
			newObjs[newObjs.length - 1] = obj;
			return newObjs;
		}

		public static Object[] array3(Iterable<?> objs) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object a : objs) {
				list.add(a);
			}
			return list.toArray();
		}
	}

	public static final class DBDebug {

		public static boolean DeleteDBFiles(long... dbs) {
			return DeleteDBFiles((String) null, dbs);
		}

		public static boolean DeleteDBFiles(String root, long... dbs) {
			boolean r = true;
			for (long db : dbs) {
				r &= DeleteDBFiles(db, root);
			}
			return r;
		}

		public static boolean DeleteDBFiles(long db, String root) {
			return DeleteDBFiles(DatabaseConfig.GetNameByAddrDefault(db), root);
		}

		/**
		 * Deletes the log, index and data files, then the index and data files of the replication
		 * buffer name; results are combined with &=, which does not short-circuit, so every file
		 * is tried even after a failure.
		 */
		public static boolean DeleteDBFiles(String db, String root) {
			boolean r = true;
			r &= Delete(LogNames.getName(db), root);
			r &= Delete(IndexNames.getName(db), root);
			r &= Delete(db, root);
			String buffName = QBuffer.GetBufferName(db);
			r &= Delete(IndexNames.getName(buffName), root);
			r &= Delete(buffName, root);
			return r;
		}

		/**
		 * A null root falls back to BoxFileStreamConfig.RootPath; root and name are joined without
		 * a separator, and a missing file counts as deleted.
		 */
		private static boolean Delete(String name, String root) {
			if (root == null) {
				root = BoxFileStreamConfig.RootPath;
			}
			name = root + name;
			File f = new File(name);
			if (f.exists()) {
				return f.delete();
			} else {
				return true;
			}
		}

		/**
		 * One static start time shared by all callers, so overlapping measurements overwrite each
		 * other.
		 */
		static long dt = 0;

		public static long StartWatch() {
			dt = System.currentTimeMillis();
			return dt;
		}

		public static long StopWatch() {
			return System.currentTimeMillis() - dt;
		}

		public static boolean Equals(Object a, Object b) {
			return a == b;
		}
	}

	public static CPerformance performance = new CPerformance();

	public static class CPerformance {
		public boolean PrintEnable = false;

		public void Print(String message) {
			if (PrintEnable) {
				System.out.println(message + " - " + new Date().toString());
			}
		}

		/**
		 * Replaces each "{i}" with args[i], e.g. ("{0}-{1}", 3, "x") gives "3-x"; null arguments
		 * print as "null".
		 */
		public String MessageFormat(String frm, Object... args) {
			if (frm == null) {
				return "";
			}
			if (args == null || args.length < 1) {
				return frm;
			}
			for (int i = 0; i < args.length; i++) {
				frm = frm.replace("{" + i + "}", args[i] + "");
			}
			return frm;
		}

		/**
		 * Converts through o.toString(), so parse errors surface as the parser's own exceptions;
		 * an unlisted target or a null input gives null.
		 */
		public Object ChangeType(Object o, Class<?> target) {
			if (o == null || target == null) {
				return null;
			}
			if (target == String.class) {
				return o.toString();
			}
			if (target == UString.class) {
				return new UString(o.toString());
			}
			if (target == UUID.class) {
				try {
					return UUID.fromString(o.toString());
				} catch (IllegalArgumentException e) {
					// Text that is not a UUID is read as a long for the low bits, e.g. "42" gives
					// UUID(0, 42).
					return new UUID(0, Long.valueOf(o.toString()));
				}
			}
			if (target == BigDecimal.class) {
				return new BigDecimal(o.toString());
			}
			if (target == BigInteger.class) {
				return new BigInteger(o.toString());
			}
			if (target == boolean.class || target == Boolean.class) {
				return Boolean.valueOf(o.toString());
			}
			if (target == char.class || target == Character.class) {

				// Takes the first character; an empty string throws
				// StringIndexOutOfBoundsException.
				return Character.valueOf(o.toString().charAt(0));
			}
			if (target == byte.class || target == Byte.class) {
				return Byte.valueOf(o.toString());
			}
			if (target == short.class || target == Short.class) {
				return Short.valueOf(o.toString());
			}
			if (target == int.class || target == Integer.class) {
				return Integer.valueOf(o.toString());
			}
			if (target == long.class || target == Long.class) {
				return Long.valueOf(o.toString());
			}
			if (target == float.class || target == Float.class) {
				return Float.valueOf(o.toString());
			}
			if (target == double.class || target == Double.class) {
				return Double.valueOf(o.toString());
			}
			return null;
		}

	}

}
