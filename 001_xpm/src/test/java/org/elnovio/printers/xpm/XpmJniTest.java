/*
 * Drives XpmJni directly. Calls made before connecting, or to an unknown printer, fail; after
 * connecting to A, a status request returns a 4-byte header ahead of the packet.
 */
package org.elnovio.printers.xpm;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * 001's raw binding on one printer.
 */
public class XpmJniTest
{
	@Test
	public void talksToOnePrinter() throws Exception
	{
		PrinterFolders.clear();
		PrinterFolders.make("A", PrinterFolders.status(0, 0), null);
		XpmJni jni = new XpmJni();
		byte[] buffer = new byte[4];
		assertEquals(0, jni.writePrinter(new byte[] {0x1d, 'a', 0x00, 0x01}, 4, 500));
		assertEquals(0, jni.readPrinter(buffer, 4, 1000));
		assertFalse(jni.clearPrinter());
		assertFalse(jni.connectPrinter("C", 1000));
		assertFalse(jni.isPrinterConnected());

		assertTrue(jni.connectPrinter("A", 1000));
		assertEquals(4, jni.writePrinter(new byte[] {0x1d, 'a', 0x00, 0x01}, 4, 500));
		assertEquals(4, jni.readPrinter(buffer, 4, 1000));
		// The header's last byte, 14, is the length of the status packet that is still waiting to
		// be read.
		assertArrayEquals(new byte[] {0x1b, (byte)0xff, 0x02, 14}, buffer);
		assertTrue(jni.clearPrinter());
		assertEquals(0, jni.readPrinter(new byte[14], 14, 1000));
		assertTrue(jni.disconnectPrinter());
		assertFalse(jni.isPrinterConnected());
		assertEquals(0, jni.readPrinter(buffer, 4, 1000));
	}
}
