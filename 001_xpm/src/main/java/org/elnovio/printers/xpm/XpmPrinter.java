/*
 * Drives one printer from a daemon thread and from caller threads. The background loop asks the
 * printer for its status about every 2.5 seconds and treats it as connected while the last good
 * status is under 10 seconds old; the is* accessors read that cached status. Callers queue bytes
 * with setData, send them and optionally read a reply with exchangeData, and fetch the reply with
 * getData. Each exchange and status request opens the printer, does its I/O and closes it while
 * holding xpmLock, so polling and caller exchanges never overlap on the native handle.
 */
package org.elnovio.printers.xpm;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XpmPrinter
{
	private XpmJni xpmJni;
	private volatile XpmPrinterControl xpmControl;
	private volatile Thread xpmThread;
	private volatile String xpmName;
	/**
	 * Last successfully parsed status; kept, even when old, until a newer one arrives.
	 */
	private volatile XpmJni_PrinterStatus xpmStatus;
	private volatile long xpmStatusTs;
	private volatile boolean xpmConnected;
	/**
	 * Queued outgoing chunks, joined in order and sent by the next exchange that opens the
	 * printer.
	 */
	private ArrayList<byte[]> xpmTxData;
	private volatile byte[] xpmRxData;
	/**
	 * Serializes the open-use-close sequences on the single XpmJni handle.
	 */
	private Lock xpmLock;

	public XpmPrinter()
	{
		xpmJni = new XpmJni();
		xpmControl = null;
		xpmThread = null;
		xpmName = null;
		xpmStatus= null;
		xpmStatusTs = 0;
		xpmConnected = false;
		xpmTxData = new ArrayList<byte[]>();
		xpmRxData = null;
		xpmLock = new ReentrantLock();
		if ((xpmControl = new XpmPrinterControl()) == null) return;
		if ((xpmThread = new Thread(xpmControl)) == null) return;
		xpmThread.setDaemon(true);
		xpmThread.start();
		// Defaults to the first enumerated printer; with none, xpmName stays null and every
		// exchange fails to connect.
		String[] printers = xpmJni.getPrinters();
		if (printers.length > 0)
		{
			setPrinter(printers[0]);
		}
	}

	public void shutDown()
	{
		if ((xpmControl == null) || (xpmThread == null)) return;
		// The loop ends when the interrupt reaches its Thread.sleep; clearing the fields makes
		// setData, getData and exchangeData return at once.
		xpmThread.interrupt();
		xpmControl = null;
		xpmThread = null;
	}

	public String getPrinter()
	{
		return xpmName;
	}

	public void setPrinter(String name)
	{
		// An invalid name is ignored and the previous name kept.
		if (xpmJni.isPrinter(name))
		{
			xpmName = name;
		}
	}

	public String[] getPrinters()
	{
		return xpmJni.getPrinters();
	}
	
	public boolean isPrinter(String name)
	{
		return xpmJni.isPrinter(name);
	}

	public boolean isConnected()
	{
		return xpmConnected;
	}

	public boolean isPrintHeadUpDetected()
	{
		boolean result = false;
		if (isConnected())
		{
			// xpmConnected turns true only after a status was stored, so xpmStatus is not null
			// here.
			result = xpmStatus.isStatusBit(XpmJni_PrinterStatus.StatusBits.PRINT_HEAD_UP_DETECTED);
		}
		return result;
	}

	public boolean isPrinterError()
	{
		boolean result = false;
		if (isConnected())
		{
			result = xpmStatus.isStatusBit(XpmJni_PrinterStatus.StatusBits.PRINTER_ERROR);
		}
		return result;
	}

	public boolean isPaperOutDetected()
	{
		boolean result = false;
		if (isConnected())
		{
			result = xpmStatus.isStatusBit(XpmJni_PrinterStatus.StatusBits.PAPER_OUT_DETECTED);
		}
		return result;
	}

	public boolean isPrintUnitEmpty()
	{
		boolean result = false;
		if (isConnected())
		{
			result = xpmStatus.isStatusBit(XpmJni_PrinterStatus.StatusBits.PRINT_UNIT_EMPTY);
		}
		return result;
	}

	public boolean isPrinterNotReady()
	{
		boolean result = false;
		if (isConnected())
		{
			result = xpmStatus.isStatusBit(XpmJni_PrinterStatus.StatusBits.PRINTER_NOT_READY);
		}
		return result;
	}

	public void setData(byte[] data)
	{
		if ((xpmControl == null) || (xpmThread == null)) return;
        if (data!=null)
		{
            // Copied so later changes to the caller's array do not alter queued data.
            byte[] copy = new byte[data.length];
            System.arraycopy(data, 0, copy, 0, data.length);
            xpmTxData.add(copy);
        }
	}

	public void setData(String data)
	{
        if (data!=null) setData(data.getBytes());
	}

	public byte[] getData()
	{
		if ((xpmControl == null) || (xpmThread == null)) return null;
		byte[] rxData = xpmRxData;
		if (rxData == null) return null;
		byte[] copy = new byte[rxData.length];
		System.arraycopy(rxData, 0, copy, 0, rxData.length);
		return copy;
	}

	public boolean exchangeData(int txTimeout, int rxMax, int rxTimeout)
	{
		boolean result=false;
        int txLength=0;
		byte []txData=null;
		if ((xpmControl == null) || (xpmThread == null)) return false;
		// Two-pass join: sum the chunk lengths, then copy; chunks of 3 and 5 bytes give one 8-byte
		// buffer.
		for (byte[] data: xpmTxData)
		{
			txLength+=data.length;
		}
		int index=0;
		txData = new byte[txLength];
		for (byte[] data: xpmTxData)
		{
			System.arraycopy(data, 0, txData, index, data.length);
			index+=data.length;
		}
		// Cleared first so getData returns null when the connect fails.
		xpmRxData = null;
		xpmLock.lock();
		if (xpmJni.connectPrinter(xpmName, 1000))
		{
			// The queue is emptied only once the printer is open; else it waits for the next exchange.
			xpmTxData.clear();
			result = true;
			if (txData != null)
			{
				// Discards unread input before writing, so the read below starts fresh.
				xpmJni.clearPrinter();
				result = (xpmJni.writePrinter(txData, txData.length, txTimeout) == txData.length);
				txData = null;
			}
			if (rxMax > 0)
			{
				// A new rxMax-sized buffer is published; its length stays rxMax whatever count was
				// read.
				xpmRxData = new byte[rxMax];
				xpmJni.readPrinter(xpmRxData, rxMax, rxTimeout);
			}
			xpmJni.disconnectPrinter();
		}
		xpmLock.unlock();
		return result;
	}

	public boolean sendData(int txTimeout)
	{
		return exchangeData(txTimeout, 0, 0);
	}

	private boolean requestPacket(short requestId, byte statusFlag, byte[] responseData)
	{
		byte []requestBuffer = new byte[4];
		byte []responseBuffer = new byte[4];
		boolean result=false;
		// Fill prompt   1Dh  'a'  HH  LL
		requestBuffer[0] = 0x1d;
		requestBuffer[1] = 'a';
		// The request id goes high byte first; the status request 0x0001 becomes 1D 61 00 01.
		requestBuffer[2] = (byte)(requestId >> 8);
		requestBuffer[3] = (byte)(requestId >> 0);
		xpmLock.lock();
		if (xpmJni.connectPrinter(xpmName, 1000))
		{
			if (xpmJni.writePrinter(requestBuffer, requestBuffer.length, 500) == requestBuffer.length)
			{
				if (xpmJni.readPrinter(responseBuffer, responseBuffer.length, 1000) == responseBuffer.length)
				{
					// Bytes 0 and 1 must be 1B FF, byte 2 the expected packet id and byte 3 the
					// payload length; any mismatch leaves the result false without reading the
					// payload.
					if ((responseBuffer[0] == 0x1b) && (responseBuffer[1] == (byte)0xff) && (responseBuffer[2] == statusFlag) && (responseBuffer[3] == responseData.length))
					{
						if (xpmJni.readPrinter(responseData, responseData.length, 1000) == responseData.length)
						{
							result = true;
						}
					}
				}
			}
			xpmJni.disconnectPrinter();
		}
		xpmLock.unlock();
		return result;
	}

	public XpmJni_PrinterStatus getPrinterStatus()
	{
		XpmJni_PrinterStatus result=null;
		byte[] packet = new byte[XpmJni_Constants.D_XPM_JPI_PS_PRINTER_STATUS];
		try
		{
			// Null covers both a failed request and a packet the constructor rejects.
			if (requestPacket(XpmJni_Constants.D_XPM_JPI_RID_PRINTER_STATUS, XpmJni_Constants.D_XPM_JPI_PID_PRINTER_STATUS, packet))
			{
				result = new XpmJni_PrinterStatus(packet);
			}
		}
		catch (IllegalArgumentException e)
		{
			result = null;
		}
		return result;
	}

	public XpmJni_PrinterInfo getPrinterInfo()
	{
		XpmJni_PrinterInfo result=null;
		byte[] packet = new byte[XpmJni_Constants.D_XPM_JPI_PS_PRINTER_INFO];
		try
		{
			if (requestPacket(XpmJni_Constants.D_XPM_JPI_RID_PRINTER_INFO, XpmJni_Constants.D_XPM_JPI_PID_PRINTER_INFO, packet))
			{
				result = new XpmJni_PrinterInfo(packet);
			}
		}
		catch (IllegalArgumentException e)
		{
			result = null;
		}
		return result;
	}

	/// Nested classes

	/// Implements the background thread
	class XpmPrinterControl
		implements Runnable
	{
		private static final int CONTROL_INTERVAL_MS = 50;
		private static final int INQUIRY_INTERVAL_MS = 2500;
		private static final int INQUIRY_INTERVAL_NC_MS = 2500;
		private static final int DISCONNECTED_TIMEOUT_MS = 10000;
		private long statusInquiryTs = 0;

		@Override
		public void run() {
			try {
				for (;;) {
					// statusInquiryTs starts at 0, so the first pass polls at once; after that the
					// loop sleeps in 50 ms steps until 2500 ms have passed.
					if (System.currentTimeMillis() - statusInquiryTs > (isConnected() ? INQUIRY_INTERVAL_MS : INQUIRY_INTERVAL_NC_MS)) {
						XpmJni_PrinterStatus status = getPrinterStatus();
						if (status != null) {
							xpmStatus = status;
							xpmStatusTs = System.currentTimeMillis();
						}
						// Evaluated after every poll, successful or not, so ten seconds without a
						// good status turn the printer disconnected; xpmStatus is written before
						// this volatile store, so readers that see true also see it.
						xpmConnected = (System.currentTimeMillis() - xpmStatusTs) < DISCONNECTED_TIMEOUT_MS;
						statusInquiryTs = System.currentTimeMillis();
					} else {
						Thread.sleep(CONTROL_INTERVAL_MS);
					}
				}
			}
			catch (InterruptedException e) {
            }
		}
	}
}
