/*
 * Wraps a native printer library, choosing its 64-bit or 32-bit entry points once at class load
 * and keeping one open printer handle per instance. Public methods branch on the shared flag and
 * call the matching native method, narrowing the handle to int on the 32-bit side. Callers
 * enumerate or validate names, connect, then read, write, clear or print images, and disconnect.
 * Static helpers decode little-endian numbers and zero-terminated strings from reply buffers.
 */
package org.elnovio.printers.xpm;

import java.util.ArrayList;
import java.util.List;

public class XpmJni implements XpmJni_Constants {
	/**
	 * Zero means not connected, and every I/O method checks this before calling native code. It is
	 * held as long so it fits 64-bit handles.
	 */
	private long printerHandle = 0;
	private static boolean is64bit = false;

	static {
		// Only the exact string "amd64" selects the x64 library; any other architecture loads the
		// 32-bit one.
		if (System.getProperty("os.arch").equals("amd64")) {
			System.loadLibrary("Xpm_Jni_x64");
			is64bit = true;
		} else {
			System.loadLibrary("Xpm_Jni");
			is64bit = false;
		}
	}

	native int PrinterEnumStart();

	native boolean PrinterEnumEnd(int hPrinterEnum);

	native String PrinterEnum(int hPrinterEnum, boolean populateEnumBuffer);

	native boolean ValidatePrinterName(String printerName);

	native int PrinterOpen(String printerName, int openMode, int timeout);

	native boolean PrinterClose(int hPrinter);

	native int PrinterWrite(int hPrinter, byte[] outBuffer, int count,
			int timeoutMs);

	native int PrinterRead(int hPrinter, byte[] inBuffer, int count, int timeoutMs);

	native boolean PrinterReadClear(int hPrinter);

	native boolean PrinterPrintImage(int hPrinter, String imageFileName,
			int imageStorage);

	native boolean PrinterPrintImageEx(long hPrinter, String imageFileName,
			int imageStorage, short rotation, int xPos, int yPos, int width,
			short resolution, int rotTopMargin, int rotBottomMargin,
			int printSurface, int cutTime);

	native long PrinterEnumStartX64();

	native boolean PrinterEnumEndX64(long hPrinterEnum);

	native String PrinterEnumX64(long hPrinterEnum,
			boolean populateEnumBuffer);

	native boolean ValidatePrinterNameX64(String printerName);

	native long PrinterOpenX64(String printerName, int openMode, int timeout);

	native boolean PrinterCloseX64(long hPrinter);

	native int PrinterWriteX64(long hPrinter, byte[] outBuffer, int count,
			int timeoutMs);

	native int PrinterReadX64(long hPrinter, byte[] inBuffer, int count,
			int timeoutMs);

	native boolean PrinterReadClearX64(long hPrinter);

	native boolean PrinterPrintImageX64(long hPrinter, String imageFileName,
			int imageStorage);

	native boolean PrinterPrintImageExX64(long hPrinter,
			String imageFileName, int imageStorage, short rotation, int xPos,
			int yPos, int width, short resolution, int rotTopMargin,
			int rotBottomMargin, int printSurface, int cutTime);

	/**
	 * Reads little-endian, so bytes 78 56 34 12 give 0x12345678. The 0xff masks stop sign
	 * extension, so byte 0x80 contributes 0x80, not 0xFFFFFF80.
	 */
	public static int bytesToInt(byte[] inBuffer, int offset) {
		return
				((0xff & inBuffer[offset + 3]) << 24)
						| ((0xff & inBuffer[offset + 2]) << 16)
						| ((0xff & inBuffer[offset + 1]) << 8)
						| ((0xff & inBuffer[offset + 0]) << 0);
	}

	/**
	 * The result is truncated to short, so bytes FF FF yield -1.
	 */
	public static short bytesToShort(byte[] inBuffer, int offset) {
		return (short) ((0xff & inBuffer[offset + 1]) << 8 | (0xff & inBuffer[offset + 0]) << 0);
	}

	/**
	 * Stops at a zero byte or after maxLength bytes; maxLength 0 gives an empty string. Bytes
	 * above 0x7f are sign-extended before the char cast, so they land at U+FF80 and up.
	 */
	public static String bytesToString(byte[] buffer, int offset, int maxLength) {
		String result = new String();
		while (maxLength-- > 0 && buffer[offset] != 0) {
			result += (char) buffer[offset++];
		}
		return result;
	}

	/**
	 * The first native call passes true and later ones pass false. A null name ends the loop, so
	 * no printers gives an empty array, and the enumeration is ended after the loop.
	 */
	public String[] getPrinters() {
		String name = null;
		List<String> printersList = new ArrayList<String>();
		long hEnum = 0;
		if (is64bit) {
			hEnum = PrinterEnumStartX64();
			name = PrinterEnumX64(hEnum, true);
			while (name != null) {
				printersList.add(name);
				name = PrinterEnumX64(hEnum, false);
			}
			PrinterEnumEndX64(hEnum);
		} else {
			hEnum = PrinterEnumStart();
			name = PrinterEnum((int) hEnum, true);
			while (name != null) {
				printersList.add(name);
				name = PrinterEnum((int) hEnum, false);
			}
			PrinterEnumEnd((int) hEnum);
		}

		return printersList.toArray(new String[printersList.size()]);
	}

	public boolean isPrinter(String printerName) {
		boolean valid = false;
		if (is64bit) {
			valid = ValidatePrinterNameX64(printerName);
		} else {
			valid = ValidatePrinterName(printerName);
		}
		return valid;
	}

	/**
	 * Closes any open handle first, so an instance never holds two. A zero handle from the native
	 * open means failure; a null name returns false without trying.
	 */
	public boolean connectPrinter(String printerName, int timeout) {
		boolean connected = false;
		disconnectPrinter();
		if (!isPrinterConnected() && printerName != null) {
			if (is64bit) {
				printerHandle = PrinterOpenX64(printerName, 0, timeout);
				connected = (printerHandle != 0);
			} else {
				printerHandle = PrinterOpen(printerName, 0, timeout);
				connected = (printerHandle != 0);
			}
		}
		return connected;
	}

	public boolean isPrinterConnected() {
		if (printerHandle != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when nothing was open. The handle is zeroed even if the native close fails, so
	 * later calls see no connection.
	 */
	public boolean disconnectPrinter() {
		boolean disconnected = true;
		if (isPrinterConnected()) {
			if (is64bit) {
				disconnected = PrinterCloseX64(printerHandle);
			} else {
				disconnected = PrinterClose((int) printerHandle);
			}
			printerHandle = 0;
		}
		return disconnected;
	}

	/**
	 * Returns 0 without a native call when not connected; writePrinter behaves the same way.
	 */
	public int readPrinter(byte[] buffer, int count, int timeoutMs) {
		int bytesRead = 0;
		if (isPrinterConnected()) {
			if (is64bit) {
				bytesRead = PrinterReadX64(printerHandle, buffer, count, timeoutMs);
			} else {
				bytesRead =
						PrinterRead((int) printerHandle, buffer, count, timeoutMs);
			}
		}
		return bytesRead;
	}

	public boolean clearPrinter() {
		boolean cleared = false;
		if (isPrinterConnected()) {
			if (is64bit) {
				cleared = PrinterReadClearX64(printerHandle);
			} else {
				cleared = PrinterReadClear((int) printerHandle);
			}
		}
		return cleared;
	}

	public int writePrinter(byte[] buffer, int count, int timeoutMs) {
		int bytesWritten = 0;
		if (isPrinterConnected()) {
			if (is64bit) {
				bytesWritten = PrinterWriteX64(printerHandle, buffer, count, timeoutMs);
			} else {
				bytesWritten =
						PrinterWrite((int) printerHandle, buffer, count, timeoutMs);
			}
		}
		return bytesWritten;
	}

	public boolean printImage(String imageFileName, int imageStorage) {
		boolean printed = false;
		if (isPrinterConnected()) {
			if (is64bit) {
				printed = PrinterPrintImageX64(printerHandle, imageFileName,
						imageStorage);
			} else {
				printed = PrinterPrintImage((int) printerHandle, imageFileName,
						imageStorage);
			}
		}
		return printed;
	}

	public boolean printImageEx(String imageFileName, int imageStorage,
			short rotation, int xPos, int yPos, int width, short resolution,
			int rotTopMargin, int rotBottomMargin, int printSurface, int cutTime) {
		boolean printed = false;
		if (isPrinterConnected()) {
			if (is64bit) {
				printed =
						PrinterPrintImageExX64(printerHandle, imageFileName, imageStorage,
								rotation, xPos, yPos, width, resolution, rotTopMargin,
								rotBottomMargin, printSurface, cutTime);
			} else {
				printed =
						PrinterPrintImageEx(printerHandle, imageFileName, imageStorage,
								rotation, xPos, yPos, width, resolution, rotTopMargin,
								rotBottomMargin, printSurface, cutTime);
			}
		}
		return printed;
	}

}
