/*
 * Decodes a 14-byte printer status packet into its fields and turns the raw numbers into enum
 * values. The status word is a bit mask read against StatusBits, while the low and high bytes of
 * the error code are looked up in ErrorCodeWhat and ErrorCodeWhen; values with no matching
 * constant map to UNDEFINED.
 */
package org.elnovio.printers.xpm;

import java.util.ArrayList;
import java.util.List;

class XpmJni_PrinterStatus
	implements XpmJni_Constants
{
	private int status;
	private byte printJobId;
	private short printHeadTempC;
	private short boardVoltageTv;
	private byte state;
	private short errorCode;
	private short errorInfo;

	public XpmJni_PrinterStatus(byte[] packet) throws IllegalArgumentException
	{
		if (packet.length != D_XPM_JPI_PS_PRINTER_STATUS)
		{
			throw new IllegalArgumentException();
		}
		// Layout: status word at 0-3, job id at 4, head temperature at 5-6, board voltage at 7-8,
		// state at 9, error code at 10-11 and error info at 12-13, multi-byte values
		// little-endian; unlike the info packet there is no revision byte.
		int index=0;
		status = XpmJni.bytesToInt(packet, index); index+=4;
		printJobId = packet[index]; index+=1;
		printHeadTempC = XpmJni.bytesToShort(packet, index); index+=2;
		boardVoltageTv = XpmJni.bytesToShort(packet, index); index+=2;
		state = packet[index]; index+=1;
		errorCode = XpmJni.bytesToShort(packet, index); index+=2;
		errorInfo = XpmJni.bytesToShort(packet, index); index+=2;
	}

	public String toString()
	{
		String result;
		result = "[";
		result += String.format("Status=%08x", getStatus());
		// Signed values print in decimal, padded to at least two or three digits; the error fields
		// print as four hex digits.
		result += String.format(",PrintJobId=%02d", getPrintJobId());
		result += String.format(",PrintHeadTempC=%02d", getPrintHeadTempC());
		result += String.format(",BoardVoltageTv=%03d", getBoardVoltageTv());
		result += String.format(",State=%02d", getState());
		result += String.format(",ErrorCode=%04x", getErrorCode());
		result += String.format(",ErrorInfo=%04x", getErrorInfo());
		result += "]";
		return result;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Collects set bits in enum declaration order; a status of 0x11 gives PRINTER_ERROR and
	 * PAPER_OUT_DETECTED, and 0 gives an empty array.
	 */
	public StatusBits[] getStatusBits()
	{
		List<StatusBits> statusBits = new ArrayList<StatusBits>();
		for (StatusBits statusBit: StatusBits.values())
		{
			if ((statusBit.getValue() & status) != 0)
			{
				statusBits.add(statusBit);
			}
		}
		return statusBits.toArray(new StatusBits[statusBits.size()]);
	}

	public boolean isStatusBit(StatusBits statusBit)
	{
		return (statusBit.getValue() & status) != 0;
	}

	public byte getPrintJobId()
	{
		return printJobId;
	}

	public short getPrintHeadTempC()
	{
		return printHeadTempC;
	}

	public short getBoardVoltageTv()
	{
		return boardVoltageTv;
	}

	public byte getState()
	{
		return state;
	}

	public short getErrorCode()
	{
		return errorCode;
	}

	public ErrorCodeWhat getErrorCodeWhat()
	{
		ErrorCodeWhat result = ErrorCodeWhat.UNDEFINED;
		// The low byte holds the what part; for errorCode 0x0102 it is 2, CUTTER_JAMMED. A byte
		// with no constant, such as 9, keeps the UNDEFINED default.
		byte code = (byte)((errorCode) & 0xFF);
		for (ErrorCodeWhat what: ErrorCodeWhat.values())
		{
			if (what.value == code)
			{
				result = what;
				break;
			}
		}
		return result;
	}
	
	public ErrorCodeWhen getErrorCodeWhen()
	{
		ErrorCodeWhen result = ErrorCodeWhen.UNDEFINED;
		// The high byte holds the when part; the & 0xFF drops the sign bits of the shifted short,
		// so 0x0102 gives 1, WHILE_PRINTING.
		byte code = (byte)((errorCode>>8) & 0xFF);
		for (ErrorCodeWhen when: ErrorCodeWhen.values())
		{
			if (when.value == code)
			{
				result = when;
				break;
			}
		}
		return result;
	}

	public short getErrorInfo()
	{
		return errorInfo;
	}

	/// Nested enumerations
	public enum StatusBits
	{
		/**
		 * Each constant is one bit of the 32-bit status word, bits 0 to 18.
		 */
		PRINTER_ERROR(1<<0),
		PRINT_HEAD_TEMP_ALERT(1<<1),
		FLASH_CHECKSUM_ERROR(1<<2),
		PRINTER_STALLED(1<<3),
		PAPER_OUT_DETECTED(1<<4),
		PAPER_LOW_A_DETECTED(1<<5),
		PAPER_MARK_DETECTED(1<<6),
		PAPER_IN_CHUTE_DETECTED(1<<7),
		PRINT_HEAD_UP_DETECTED(1<<8),
		LAST_PRINTOUT_LOST(1<<9),
		AUXILIARY_SENSOR_ACTIVE(1<<10),
		SYSTEM_FAILURE(1<<11),
		POWER_FAILURE(1<<12),
		CUSTOMER_FLAG_1(1<<13),
		CUSTOMER_FLAG_2(1<<14),
		PRINTER_NOT_READY(1<<15),
		PAPER_LOW_B_DETECTED(1<<16),
		BARCODE_SCANNED(1<<17),
		PRINT_UNIT_EMPTY(1<<18);

		private int value;

		private StatusBits(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	public enum ErrorCodeWhat
	{
		NO_ERROR(0),
		PRINTER_JAMMED(1),
		CUTTER_JAMMED(2),
		FEEDER_JAMMED(3),
		PRESENTER_JAMMED(4),
		UNDEFINED(5);

		/**
		 * Stored as a byte so it compares directly with the byte taken from errorCode.
		 */
		private byte value;

		private ErrorCodeWhat(int value)
		{
			this.value = (byte)value;
		}
	}

	public enum ErrorCodeWhen
	{
		NO_ERROR(0),
		WHILE_PRINTING(1),
		WHILE_LOADING_PAPER(2),
		WHILE_ENDING_PAPER(3),
		WHILE_INITIALIZING(4),
		WHILE_ENDING_PRINT(5),
		WHILE_IDLE(6),
		WHILE_RETRACTING_PAPER(7),
		WHILE_ACTIVATING_PAPER(8),
		WHILE_PARKING_PAPER(9),
		WHILE_EMPTY(10),
		WHILE_EJECTING_PRINT(11),
		WHILE_INVALIDATING_PAPER(12),
		WHILE_LOADING_PRINT(13),
		WHILE_PRESENTING_PRINT(14),
		WHILE_REJECTING_PRINT(15),
		WHILE_RETRACTING_PRINT(16),
		WHILE_CANCELLING_PRINT(17),
		WHILE_UNJAMMING(18),
		UNDEFINED(19);

		private byte value;

		private ErrorCodeWhen(int value)
		{
			this.value = (byte)value;
		}
	}
}
