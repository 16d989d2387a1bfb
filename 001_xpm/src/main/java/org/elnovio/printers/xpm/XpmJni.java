/*
 * Binds a native printer library and wraps it in a small Java API that lists and validates printer
 * names, keeps at most one open printer handle, and reads, writes and clears data through it.
 * While no handle is open, each I/O method returns 0 or false without a native call. Static
 * helpers decode little-endian numbers and zero-terminated text from printer packets.
 */
package org.elnovio.printers.xpm;

import java.util.ArrayList;
import java.util.List;

public class XpmJni
	implements XpmJni_Constants
{
	private int printerHandle = 0;

	/// Loading the XpmJni_xxx.dll or lib.so or lib.dylib library
	static
	{
		System.loadLibrary("Xpm_Jni");
	}

	/// XpmJni native methods binding
	private native int PrinterEnumStart();
	private native boolean PrinterEnumEnd(int enumHandle);
	private native String PrinterEnum(int enumHandle, boolean first);
	private native boolean ValidatePrinterName(String name);
	private native int PrinterOpen(String name, int exclusive, int timeout);
	private native boolean PrinterClose(int handle);
	private native int PrinterWrite(int handle, byte[] buf, int max, int timeout);
	private native int PrinterRead(int handle, byte[] buf, int max, int timeout);
	private native boolean PrinterReadClear(int handle);

	/// Java helper methods
	public static int bytesToInt(byte[] buf, int index)
	{
		// Assume little endian
		return	((buf[index+3] & 0x000000FF) << 24) |
				((buf[index+2] & 0x000000FF) << 16) |
				((buf[index+1] & 0x000000FF) << 8) |
				((buf[index+0] & 0x000000FF) << 0);
	}

	/**
	 * Masking each byte with 0xFF stops sign extension; bytes 0x34,0x12 give 0x1234.
	 */
	public static short bytesToShort(byte[] buf, int index)
	{
		// Assume little endian
		return	(short)(((buf[index+1] & 0x000000FF) << 8) |
						((buf[index+0] & 0x000000FF) << 0));
	}

	/**
	 * Reads one char per byte until a zero byte or until max bytes were taken; 'A','B',0 with max
	 * 16 gives "AB".
	 */
	public static String bytesToString(byte[] buf, int index, int max)
	{
		String result = new String();
		while (max > 0 && buf[index] != 0)
		{
			result += (char)buf[index];
			index++; max--;
		}
		return result;
	}

	/// XpmJni methods
	public String[] getPrinters()
	{
		String printer;
		List<String> printers = new ArrayList<String>();
		int handle = PrinterEnumStart();
		// The first call passes true and later calls pass false, until null ends the list; with no
		// printers the result is an empty array.
		for (printer = PrinterEnum(handle, true); printer != null; printer = PrinterEnum(handle, false))
		{
			printers.add(printer);
		}
		PrinterEnumEnd(handle);
		return printers.toArray(new String[printers.size()]);
	}

	public boolean isPrinter(String name)
	{
		return ValidatePrinterName(name);
	}

	public boolean connectPrinter(String name, int timeout)
	{
		boolean result = false;
		// Closing first means a reconnect never leaves an earlier handle open; a null name then
		// returns false.
		disconnectPrinter();
		if (!isPrinterConnected() && name != null)
		{
			printerHandle = PrinterOpen(name, 0, timeout);
			result = (printerHandle != 0);
		}
		return result;
	}

	public boolean isPrinterConnected()
	{
		return printerHandle != 0;
	}

	public boolean disconnectPrinter()
	{
		boolean result = true;
		if (isPrinterConnected())
		{
			result = PrinterClose(printerHandle);
			// Reset even when the close fails, so the old handle is never reused.
			printerHandle = 0;
		}
		return result;
	}

	public int readPrinter(byte[] buf, int max, int timeout)
	{
		int result=0;
		if (isPrinterConnected())
		{
			result = PrinterRead(printerHandle, buf, max, timeout);
		}
		return result;
	}

	public boolean clearPrinter()
	{
		boolean result = false;
		if (isPrinterConnected())
		{
			result = PrinterReadClear(printerHandle);
		}
		return result;
	}

	public int writePrinter(byte[] buf, int max, int timeout)
	{
		int result = 0;
		if (isPrinterConnected())
		{
			result = PrinterWrite(printerHandle, buf, max, timeout);
		}
		return result;
	}
}
