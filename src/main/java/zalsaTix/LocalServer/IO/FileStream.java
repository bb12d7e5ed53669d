/*
 * Maps the stream interface onto a RandomAccessFile. Read and Write seek and then act, and are
 * synchronized so that one caller's seek cannot move another's position. Flush syncs the file
 * descriptor to the device.
 */
package zalsaTix.LocalServer.IO;

import zalsaTix.bytecodes.b;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A stream over a file; every IO failure is thrown through b.a.
 */
final class FileStream implements IBStream {
	private final RandomAccessFile file;

	FileStream(File path, StreamAccess access) {
		try {
			// Mode r fails when the file is missing, while rw creates it.
			file = new RandomAccessFile(path, access == StreamAccess.Read ? "r" : "rw");
		} catch (IOException e) {
			throw b.a(e.toString());
		}
	}

	public synchronized int Read(long pos, byte[] buffer, int off, int len) {
		try {
			file.seek(pos);
			return file.read(buffer, off, len);
		} catch (IOException e) {
			throw b.a(e.toString());
		}
	}

	public synchronized void Write(long pos, byte[] buffer, int off, int len) {
		try {
			file.seek(pos);
			file.write(buffer, off, len);
		} catch (IOException e) {
			throw b.a(e.toString());
		}
	}

	public long Length() {
		try {
			return file.length();
		} catch (IOException e) {
			throw b.a(e.toString());
		}
	}

	public void Flush() {
		try {
			file.getFD().sync();
		} catch (IOException e) {
			throw b.a(e.toString());
		}
	}

	public void Dispose() {
		try {
			file.close();
		} catch (IOException e) {
			throw b.a(e.toString());
		}
	}
}
