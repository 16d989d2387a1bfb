/*
 * Runs the XpmPrinter facade against printer folders: listing and choosing printers, the
 * background status poll, and data that is queued and then sent or exchanged. Every facade comes
 * from start, so tearDown can shut each one down even when an assertion fails.
 */
package org.elnovio.printers.xpm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The facade's jobs on 001's own XpmJni: choosing a printer, polling its status, sending and
 * exchanging data.
 */
public class XpmPrinterTest
{
	private final List<XpmPrinter> started = new ArrayList<XpmPrinter>();

	@Before
	public void setUp() throws Exception
	{
		PrinterFolders.clear();
	}

	@After
	public void tearDown()
	{
		for (XpmPrinter printer: started) printer.shutDown();
	}

	private XpmPrinter start()
	{
		XpmPrinter printer = new XpmPrinter();
		started.add(printer);
		return printer;
	}

	@Test
	public void findsAndChoosesPrinters() throws Exception
	{
		PrinterFolders.make("B", null, null);
		PrinterFolders.make("A", null, null);
		XpmPrinter printer = start();
		// Printers are listed sorted by name, whatever order their folders were made in, and the
		// first becomes the chosen one.
		assertArrayEquals(new String[] {"A", "B"}, printer.getPrinters());
		assertEquals("A", printer.getPrinter());
		printer.setPrinter("B");
		assertEquals("B", printer.getPrinter());
		printer.setPrinter("C");
		// Choosing an unknown name leaves the previous choice in place.
		assertEquals("B", printer.getPrinter());
		assertTrue(printer.isPrinter("A"));
		assertFalse(printer.isPrinter("C"));
	}

	@Test
	public void pollsTheStatus() throws Exception
	{
		// B is made and chosen first, so that each facade polls its own printer from the start
		PrinterFolders.make("B", null, null);
		XpmPrinter silent = start();
		int bits = XpmJni_PrinterStatus.StatusBits.PRINT_HEAD_UP_DETECTED.getValue() | XpmJni_PrinterStatus.StatusBits.PAPER_OUT_DETECTED.getValue();
		PrinterFolders.make("A", PrinterFolders.status(bits, 0), null);
		XpmPrinter polled = start();
		assertEquals("A", polled.getPrinter());
		// Waits up to 60 × 100 ms for the poll to report a connection, then 300 ms more before the
		// flags are read.
		for (int i = 0; i < 60 && !polled.isConnected(); i++) Thread.sleep(100);
		Thread.sleep(300);
		assertTrue(polled.isConnected());
		assertTrue(polled.isPrintHeadUpDetected());
		assertTrue(polled.isPaperOutDetected());
		assertFalse(polled.isPrinterError() || polled.isPrintUnitEmpty() || polled.isPrinterNotReady());
		assertEquals("B", silent.getPrinter());
		// B has no status file, and its facade never reports connected and sets no flag.
		assertFalse(silent.isConnected());
		assertFalse(silent.isPrintHeadUpDetected() || silent.isPaperOutDetected() || silent.isPrinterError() || silent.isPrintUnitEmpty() || silent.isPrinterNotReady());
	}

	@Test
	public void sendsAndExchangesData() throws Exception
	{
		byte[] status = PrinterFolders.status(0x10, 0);
		PrinterFolders.make("A", status, null);
		XpmPrinter printer = start();
		byte[] data = "23".getBytes();
		printer.setData("1");
		printer.setData(data);
		// Changing the array after setData does not reach the output, so the bytes are taken at
		// the call; the three calls join into 1234.
		data[0] = 'X';
		printer.setData("4");
		assertTrue(printer.sendData(500));
		assertEquals("1234", PrinterFolders.printed("A"));

		printer.setData(new byte[] {0x1d, 'a', 0x00, 0x01});
		// The 18 bytes to read are the 4-byte header plus the 14-byte status packet.
		assertTrue(printer.exchangeData(500, 18, 1000));
		byte[] answer = printer.getData();
		assertArrayEquals(new byte[] {0x1b, (byte)0xff, 0x02, 14}, Arrays.copyOf(answer, 4));
		assertArrayEquals(status, Arrays.copyOfRange(answer, 4, 18));

		// data queued while the printer cannot be opened stays queued for the next exchange
		PrinterFolders.clear();
		printer.setData("5");
		assertFalse(printer.exchangeData(500, 18, 1000));
		assertNull(printer.getData());
		PrinterFolders.make("A", status, null);
		assertTrue(printer.sendData(500));
		assertEquals("5", PrinterFolders.printed("A"));
	}
}
