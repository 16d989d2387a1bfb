/*
 * Exercises XpmJni on two printers holding the same status and info packets: listing, connecting,
 * an info request whose answer is read, one whose answer is cleared, and printing an image file.
 * JUnit builds a new instance for each test, so each test gets its own XpmJni and info packet.
 */
package org.elnovio.printers.xpm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * 002's XpmJni on the library that os.arch picks: the binding's calls, and printing images.
 */
public class XpmJniTest {
	private final XpmJni jni = new XpmJni();
	private final byte[] info = PrinterFolders.info("PN-1", "SN-1", "2026-12-01", 1, 2, 3, 4, "FW-7", "1.2.3", "2026-11-30", 5);

	@Before
	public void setUp() throws Exception {
		PrinterFolders.clear();
		PrinterFolders.make("B", PrinterFolders.status(0, 0), info);
		PrinterFolders.make("A", PrinterFolders.status(0, 0), info);
	}

	@Test
	public void talksToOnePrinter() {
		assertArrayEquals(new String[] {"A", "B"}, jni.getPrinters());
		assertTrue(jni.isPrinter("B"));
		assertFalse(jni.isPrinter("C"));
		assertFalse(jni.connectPrinter("C", 1000));

		assertTrue(jni.connectPrinter("B", 1000));
		byte[] buffer = new byte[121];
		assertEquals(4, jni.writePrinter(new byte[] {0x1d, 'a', 0x00, 0x02}, 4, 500));
		assertEquals(121, jni.readPrinter(buffer, 121, 1000));
		// Request byte 02 answers with type 03 and length 117, which is the info packet that
		// follows in the 121 bytes read.
		assertArrayEquals(new byte[] {0x1b, (byte) 0xff, 0x03, 117}, Arrays.copyOf(buffer, 4));
		assertArrayEquals(info, Arrays.copyOfRange(buffer, 4, 121));
		assertEquals(4, jni.writePrinter(new byte[] {0x1d, 'a', 0x00, 0x01}, 4, 500));
		assertTrue(jni.clearPrinter());
		assertEquals(0, jni.readPrinter(buffer, 121, 1000));
		assertTrue(jni.disconnectPrinter());
		assertFalse(jni.isPrinterConnected());
		assertFalse(jni.clearPrinter());
	}

	@Test
	public void printsImages() throws Exception {
		File image = new File(PrinterFolders.ROOT, "image.bmp");
		Files.write(image.toPath(), new byte[] {'B', 'M', 0, (byte) 0xff});
		// Printing before any connection fails.
		assertFalse(jni.printImage(image.getPath(), 0));
		assertTrue(jni.connectPrinter("A", 1000));
		assertTrue(jni.printImage(image.getPath(), 0));
		assertTrue(jni.printImageEx(image.getPath(), 0, (short) 90, 10, 20, 300, (short) 200, 5, 5, 1, 0));
		assertFalse(jni.printImage(new File(PrinterFolders.ROOT, "missing.bmp").getPath(), 0));
		// Only the two successful prints reach the printed file, each as the image's four bytes;
		// the missing file adds nothing.
		assertArrayEquals(new byte[] {'B', 'M', 0, (byte) 0xff, 'B', 'M', 0, (byte) 0xff}, PrinterFolders.printed("A"));
		jni.disconnectPrinter();
	}
}
