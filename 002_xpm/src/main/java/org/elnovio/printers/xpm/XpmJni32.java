/*
 * Declares the 32-bit native printer entry points with int handles, loading the Xpm_Jni library
 * when the class initializes. It holds no state and is visible only within its package.
 */
package org.elnovio.printers.xpm;

class XpmJni32 {
	static {
		System.loadLibrary("Xpm_Jni");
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

	/**
	 * Unlike the other calls here, this one takes its handle as a long.
	 */
	native boolean PrinterPrintImageEx(long hPrinter, String imageFileName,
			int imageStorage, short rotation, int xPos, int yPos, int width,
			short resolution, int rotTopMargin, int rotBottomMargin,
			int printSurface, int cutTime);

}
