/*
 * Declares the x64 native printer entry points, loading Xpm_Jni_x64 when the class initializes.
 * Every handle is a long, and the class is visible only within its package.
 */
package org.elnovio.printers.xpm;

class XpmJni64 {
	static {
		System.loadLibrary("Xpm_Jni_x64");
	}

	public native long PrinterEnumStart();

	public native boolean PrinterEnumEnd(long hPrinterEnum);

	public native String PrinterEnum(long hPrinterEnum, boolean populateEnumBuffer);

	public native boolean ValidatePrinterName(String printerName);

	/**
	 * Returns a long handle, the same type every other call here takes.
	 */
	public native long PrinterOpen(String printerName, int openMode, int timeout);

	public native boolean PrinterClose(long hPrinter);

	public native int PrinterWrite(long hPrinter, byte[] outBuffer, int count, int timeoutMs);

	public native int PrinterRead(long hPrinter, byte[] inBuffer, int count, int timeoutMs);

	public native boolean PrinterReadClear(long hPrinter);

	public native boolean PrinterPrintImage(long hPrinter, String imageFileName, int imageStorage);

	public native boolean PrinterPrintImageEx(long hPrinter, String imageFileName, int imageStorage, short rotation,
			int xPos, int yPos, int width, short resolution, int rotTopMargin, int rotBottomMargin, int printSurface,
			int cutTime);

}
