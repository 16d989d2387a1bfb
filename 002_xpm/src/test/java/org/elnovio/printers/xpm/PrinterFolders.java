package org.elnovio.printers.xpm;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * Writes the printers that the native stand-in answers for: one folder each under XPM_PRINTERS,
 * with the packets it sends back in the files status and info.
 */
class PrinterFolders {
	/**
	 * XPM_PRINTERS must be set, or class loading fails on new File(null).
	 */
	static final File ROOT = new File(System.getenv("XPM_PRINTERS"));

	/** Leaves XPM_PRINTERS an empty folder: no printers. */
	static void clear() throws IOException {
		if (ROOT.exists()) {
			// Children are deleted before their folders, because only an empty folder can be
			// deleted.
			Files.walk(ROOT.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		ROOT.mkdirs();
	}

	/** Makes a printer with both packets. */
	static void make(String name, byte[] status, byte[] info) throws IOException {
		File folder = new File(ROOT, name);
		folder.mkdirs();
		// Both packets are required here; a null packet makes Files.write throw.
		Files.write(new File(folder, "status").toPath(), status);
		Files.write(new File(folder, "info").toPath(), info);
	}

	static byte[] printed(String name) throws IOException {
		// Throws if nothing was printed. Bytes are returned so binary images compare exactly.
		return Files.readAllBytes(new File(new File(ROOT, name), "printed").toPath());
	}

	/** A 14-byte status packet: job 7, 41 C, 24.0 V, state 3 and error info 0x0055 around the given fields. */
	static byte[] status(int status, int errorCode) {
		// Little-endian 4+1+2+2+1+2+2 = 14 bytes; error code 0x0201 is stored as 01 02.
		ByteBuffer packet = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
		packet.putInt(status).put((byte) 7).putShort((short) 41).putShort((short) 240).put((byte) 3);
		return packet.putShort((short) errorCode).putShort((short) 0x0055).array();
	}

	/** A 117-byte info packet of revision 0: the fields in their order, each string in its zero-padded field. */
	static byte[] info(Object... fields) {
		ByteBuffer packet = ByteBuffer.allocate(117).order(ByteOrder.LITTLE_ENDIAN);
		// The six string widths in field order; the fields end at byte 113 of 117.
		int[] widths = {17, 17, 17, 17, 11, 13};
		int strings = 0;
		packet.put((byte) 0);
		for (Object field : fields) {
			if (field instanceof Integer) {
				packet.putInt((Integer) field);
			} else {
				int start = packet.position();
				// A string filling its whole width has no terminating zero.
				packet.put(((String) field).getBytes()).position(start + widths[strings++]);
			}
		}
		return packet.array();
	}
}
