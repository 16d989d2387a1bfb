/*
 * Runs the XpmPrinter facade with one printer whose status and info files are both present. It
 * checks the parsed status, its flags and error enums, and the info string. shutDown sits in
 * finally, so the facade stops even when an assertion fails.
 */
package org.elnovio.printers.xpm;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * 001's XpmPrinter on 002's XpmJni and parsers, as the whole program joins them.
 */
public class XpmPrinterTest {
	@Test
	public void getsParsedPackets() throws Exception {
		PrinterFolders.clear();
		PrinterFolders.make("A", PrinterFolders.status(0x00008001, 0x0201),
				PrinterFolders.info("PN-1", "SN-42", "2026-12-01", 1, 2, 3, 4, "FW-7", "1.2.3", "2026-11-30+1", 5));
		XpmPrinter printer = new XpmPrinter();
		try {
			XpmJni_PrinterStatus status = printer.getPrinterStatus();
			assertEquals("[Status=00008001,PrintJobId=07,PrintHeadTempC=41,BoardVoltageTv=240,State=03,ErrorCode=0201,ErrorInfo=0055]", status.toString());
			// Status 0x00008001 sets two flags, listed here as PRINTER_ERROR then
			// PRINTER_NOT_READY.
			assertArrayEquals(new XpmJni_PrinterStatus.StatusBits[] {XpmJni_PrinterStatus.StatusBits.PRINTER_ERROR,
					XpmJni_PrinterStatus.StatusBits.PRINTER_NOT_READY}, status.getStatusBits());
			assertEquals(XpmJni_PrinterStatus.ErrorCodeWhat.PRINTER_JAMMED, status.getErrorCodeWhat());
			assertEquals(XpmJni_PrinterStatus.ErrorCodeWhen.WHILE_LOADING_PAPER, status.getErrorCodeWhen());
			// The 12-character firmware date fits its 13-byte field and comes back whole.
			assertEquals("[PartNr=PN-1,SerialNr=SN-42,DateOfManuf=2026-12-01,ModelCode=00000001,ConfigCode=00000002,SensorCode=00000003,FeatureCode=00000004,FwPartNr=FW-7,FwVersion=1.2.3,FwDate=2026-11-30+1,FwPatch=00000005]",
					printer.getPrinterInfo().toString());
		} finally {
			printer.shutDown();
		}
	}
}
