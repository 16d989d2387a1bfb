/*
 * Checks how status and info packets are parsed into fields, flags, error enums and strings,
 * whether XpmPrinter reads them from the printer folders or they go straight to the
 * XpmJni_PrinterStatus constructor. Each test clears the folders first and shuts down any facade
 * it started, so printers from one test never reach the next.
 */
package org.elnovio.printers.xpm;

import static org.junit.Assert.*;

import org.elnovio.printers.xpm.XpmJni_PrinterStatus.ErrorCodeWhat;
import org.elnovio.printers.xpm.XpmJni_PrinterStatus.ErrorCodeWhen;
import org.elnovio.printers.xpm.XpmJni_PrinterStatus.StatusBits;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The status and info packets that XpmPrinter asks the printer for, parsed by 001's parsers.
 */
public class PacketTest
{
	private XpmPrinter printer;

	@Before
	public void setUp() throws Exception
	{
		PrinterFolders.clear();
	}

	@After
	public void tearDown()
	{
		if (printer != null) printer.shutDown();
	}

	@Test
	public void parsesTheStatusPacket() throws Exception
	{
		// bit 20 has no flag and is left out of the list; the error code's bytes are 01 02
		PrinterFolders.make("A", PrinterFolders.status(0x00100110, 0x0201), null);
		printer = new XpmPrinter();
		XpmJni_PrinterStatus status = printer.getPrinterStatus();
		// The helper fixes the other fields at job 7, 41, 240, state 3 and error info 0x0055, so
		// each value checks one field's offset in the 14-byte little-endian packet.
		assertEquals(0x00100110, status.getStatus());
		assertEquals(7, status.getPrintJobId());
		assertEquals(41, status.getPrintHeadTempC());
		assertEquals(240, status.getBoardVoltageTv());
		assertEquals(3, status.getState());
		assertEquals(0x0201, status.getErrorCode());
		assertEquals(0x0055, status.getErrorInfo());
		assertArrayEquals(new StatusBits[] {StatusBits.PAPER_OUT_DETECTED, StatusBits.PRINT_HEAD_UP_DETECTED}, status.getStatusBits());
		assertTrue(status.isStatusBit(StatusBits.PAPER_OUT_DETECTED));
		assertFalse(status.isStatusBit(StatusBits.PRINTER_ERROR));
		assertEquals(ErrorCodeWhat.PRINTER_JAMMED, status.getErrorCodeWhat());
		assertEquals(ErrorCodeWhen.WHILE_LOADING_PAPER, status.getErrorCodeWhen());
		// The status is shown as 8 hex digits, job and state as 2 digits, and error code and info
		// as 4 hex digits, while temperature and voltage stay decimal: 41 and 240, not 29 and F0.
		assertEquals("[Status=00100110,PrintJobId=07,PrintHeadTempC=41,BoardVoltageTv=240,State=03,ErrorCode=0201,ErrorInfo=0055]", status.toString());
	}

	@Test
	public void refusesBadStatusPackets() throws Exception
	{
		// An error code whose bytes match no known case gives UNDEFINED for both what and when.
		XpmJni_PrinterStatus unknown = new XpmJni_PrinterStatus(PrinterFolders.status(0, 0x3399));
		assertEquals(ErrorCodeWhat.UNDEFINED, unknown.getErrorCodeWhat());
		assertEquals(ErrorCodeWhen.UNDEFINED, unknown.getErrorCodeWhen());
		PrinterFolders.make("A", new byte[13], null);
		printer = new XpmPrinter();
		// A status file one byte short makes the facade return null rather than throw, while the
		// constructor below throws on a packet one byte too long.
		assertNull(printer.getPrinterStatus());
		try
		{
			new XpmJni_PrinterStatus(new byte[15]);
			fail();
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	@Test
	public void parsesTheInfoPacket() throws Exception
	{
		// the part number fills its whole field, with no zero after its 16 characters
		PrinterFolders.make("A", null, PrinterFolders.info("PN-0123456789ABCX", "SN-42", "2026-12-01", 1, 2, 3, 0x80000004, "FW-7", "1.2.3", "2026-11-30", 5));
		byte[] revised = PrinterFolders.info("PN-1", "SN-1", "2026-12-01", 1, 2, 3, 4, "FW-7", "1.2.3", "2026-11-30", 5);
		// Setting revision byte 1 makes getPrinterInfo return null once B is chosen.
		revised[0] = 1;
		PrinterFolders.make("B", null, revised);
		printer = new XpmPrinter();
		// The 17-character part number comes back cut to 16 characters, and feature code
		// 0x80000004 prints as unsigned hex.
		assertEquals("[PartNr=PN-0123456789ABC,SerialNr=SN-42,DateOfManuf=2026-12-01,ModelCode=00000001,ConfigCode=00000002,SensorCode=00000003,FeatureCode=80000004,FwPartNr=FW-7,FwVersion=1.2.3,FwDate=2026-11-30,FwPatch=00000005]",
			printer.getPrinterInfo().toString());
		printer.setPrinter("B");
		assertNull(printer.getPrinterInfo());
	}
}
