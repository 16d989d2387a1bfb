/*
 * Shared protocol numbers: the packet revision byte, packet ids compared against a reply header,
 * single-bit request ids sent to the printer, and expected packet sizes in bytes.
 */
package org.elnovio.printers.xpm;

interface XpmJni_Constants
{
	/// XpmJni_PrinterInfo and XpmJni_PrinterStatus packet constants
	static byte D_XPM_JPI_PCKT_REVISION = 0x00;

	static byte D_XPM_JPI_PID_PRINTER_STATUS = 0x02;
	static byte D_XPM_JPI_PID_PRINTER_INFO = 0x03;
	static byte D_XPM_JPI_PID_PRINTER_SENSOR = 0x04;
	static byte D_XPM_JPI_PID_PRINTER_FLASH = 0x05;
	static byte D_XPM_JPI_PID_PRINTER_FEED = 0x06;
	static byte D_XPM_JPI_PID_PRINTER_BARCODE = 0x07;
	static byte D_XPM_JPI_PID_PRINTER_PRESENT = 0x08;
	static byte D_XPM_JPI_PID_PRINTER_LIFE = 0x09;

	static short D_XPM_JPI_RID_PRINTER_STATUS = 0x0001;
	static short D_XPM_JPI_RID_PRINTER_INFO = 0x0002;
	static short D_XPM_JPI_RID_PRINTER_SENSORS = 0x0004;
	static short D_XPM_JPI_RID_PRINTER_FLASH = 0x0008;
	static short D_XPM_JPI_RID_PRINTER_FEED = 0x0010;
	static short D_XPM_JPI_RID_PRINTER_BARCODE = 0x0020;
	static short D_XPM_JPI_RID_PRINTER_PRESENT = 0x0040;
	static short D_XPM_JPI_RID_PRINTER_LIFE = 0x0080;

	/**
	 * 14 = 4+1+2+2+1+2+2, the bytes the status parser reads.
	 */
	static int D_XPM_JPI_PS_PRINTER_STATUS = 14;
	static int D_XPM_JPI_PS_PRINTER_INFO = 117;
}
