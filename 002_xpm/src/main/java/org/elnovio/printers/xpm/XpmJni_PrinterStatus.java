/*
 * Decodes a fixed-size printer status reply into typed fields and interprets them through enums.
 * The constructor parses the buffer once. getStatusBits and isStatusBit test the status word
 * against single-bit masks, and the error-code getters split errorCode into a low "what" byte and
 * a high "when" byte.
 */
package org.elnovio.printers.xpm;

import java.util.ArrayList;
import java.util.List;

public class XpmJni_PrinterStatus {
	/**
	 * Each constant is one bit, listed in ascending order, so getStatusBits returns set flags from
	 * lowest to highest.
	 */
	public enum StatusBits {
		PRINTER_ERROR(0x00000001),
		PRINT_HEAD_TEMP_ALERT(0x00000002),
		FLASH_CHECKSUM_ERROR(0x00000004),
		PRINTER_STALLED(0x00000008),
		PAPER_OUT_DETECTED(0x00000010),
		PAPER_LOW_A_DETECTED(0x00000020),
		PAPER_MARK_DETECTED(0x00000040),
		PAPER_IN_CHUTE_DETECTED(0x00000080),
		PRINT_HEAD_UP_DETECTED(0x00000100),
		LAST_PRINTOUT_LOST(0x00000200),
		AUXILIARY_SENSOR_ACTIVE(0x00000400),
		SYSTEM_FAILURE(0x00000800),
		POWER_FAILURE(0x00001000),
		CUSTOMER_FLAG_1(0x00002000),
		CUSTOMER_FLAG_2(0x00004000),
		PRINTER_NOT_READY(0x00008000),
		PAPER_LOW_B_DETECTED(0x00010000),
		BARCODE_SCANNED(0x00020000),
		PRINT_UNIT_EMPTY(0x00040000);

		private int value;

		StatusBits(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Values are stored as bytes and compared with the low byte of errorCode.
	 */
	public enum ErrorCodeWhat {
		NO_ERROR(0x00),
		PRINTER_JAMMED(0x01),
		CUTTER_JAMMED(0x02),
		FEEDER_JAMMED(0x03),
		PRESENTER_JAMMED(0x04),
		UNDEFINED(0x05);

		private byte value;

		ErrorCodeWhat(int value) {
			this.value = (byte) value;
		}
	}

	/**
	 * Values are matched against the high byte of errorCode.
	 */
	public enum ErrorCodeWhen {
		NO_ERROR(0x00),
		WHILE_PRINTING(0x01),
		WHILE_LOADING_PAPER(0x02),
		WHILE_ENDING_PAPER(0x03),
		WHILE_INITIALIZING(0x04),
		WHILE_ENDING_PRINT(0x05),
		WHILE_IDLE(0x06),
		WHILE_RETRACTING_PAPER(0x07),
		WHILE_ACTIVATING_PAPER(0x08),
		WHILE_PARKING_PAPER(0x09),
		WHILE_EMPTY(0x0a),
		WHILE_EJECTING_PRINT(0x0b),
		WHILE_INVALIDATING_PAPER(0x0c),
		WHILE_LOADING_PRINT(0x0d),
		WHILE_PRESENTING_PRINT(0x0e),
		WHILE_REJECTING_PRINT(0x0f),
		WHILE_RETRACTING_PRINT(0x10),
		WHILE_CANCELLING_PRINT(0x11),
		WHILE_UNJAMMING(0x12),
		UNDEFINED(0x13);

		private byte value;

		ErrorCodeWhen(int value) {
			this.value = (byte) value;
		}
	}

	private int status;
	private byte printJobId;
	private short printHeadTempC;
	private short boardVoltageTv;
	private byte state;
	private short errorCode;
	private short errorInfo;

	/**
	 * The layout is little-endian: status int (4), job id (1), head temperature (2), board voltage
	 * (2), state (1), error code (2), error info (2). That is 14 bytes from offset 0, with no
	 * revision byte. A length other than the constant throws.
	 */
	public XpmJni_PrinterStatus(byte[] buffer) throws IllegalArgumentException {
		int offset = 0;

		if (buffer.length != XpmJni_Constants.D_XPM_JPI_PS_PRINTER_STATUS) {
			throw new IllegalArgumentException();
		}

		status = XpmJni.bytesToInt(buffer, offset);
		offset += 4;
		printJobId = buffer[offset];
		offset += 1;
		printHeadTempC = XpmJni.bytesToShort(buffer, offset);
		offset += 2;
		boardVoltageTv = XpmJni.bytesToShort(buffer, offset);
		offset += 2;
		state = buffer[offset];
		offset += 1;
		errorCode = XpmJni.bytesToShort(buffer, offset);
		offset += 2;
		errorInfo = XpmJni.bytesToShort(buffer, offset);
		offset += 2;
	}

	/**
	 * Byte and short fields use %d, so they print signed; a job id byte 0xC8 shows as -56.
	 */
	public String toString() {
		return
				"[" +
						String.format("Status=%08x", getStatus()) +
						String.format(",PrintJobId=%02d", getPrintJobId()) +
						String.format(",PrintHeadTempC=%02d", getPrintHeadTempC()) +
						String.format(",BoardVoltageTv=%03d", getBoardVoltageTv()) +
						String.format(",State=%02d", getState()) +
						String.format(",ErrorCode=%04x", getErrorCode()) +
						String.format(",ErrorInfo=%04x", getErrorInfo()) +
						"]";
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Bits above 0x40000 have no constant and are dropped. For status 0x11 the result is
	 * PRINTER_ERROR then PAPER_OUT_DETECTED, and status 0 gives an empty array.
	 */
	public StatusBits[] getStatusBits() {
		List<StatusBits> statusBitsList = new ArrayList<StatusBits>();
		for (StatusBits bit : StatusBits.values()) {
			if ((bit.getValue() & status) != 0) {
				statusBitsList.add(bit);
			}
		}
		return statusBitsList.toArray(new StatusBits[statusBitsList.size()]);
	}

	public boolean isStatusBit(StatusBits statusBit) {
		return (statusBit.getValue() & status) != 0;
	}

	public byte getPrintJobId() {
		return printJobId;
	}

	public short getPrintHeadTempC() {
		return printHeadTempC;
	}

	public short getBoardVoltageTv() {
		return boardVoltageTv;
	}

	public byte getState() {
		return state;
	}

	public short getErrorCode() {
		return errorCode;
	}

	/**
	 * For errorCode 0x0102 the low byte 0x02 gives CUTTER_JAMMED. A byte with no match, such as
	 * 0x20, gives UNDEFINED.
	 */
	public ErrorCodeWhat getErrorCodeWhat() {
		ErrorCodeWhat errorCodeWhat = ErrorCodeWhat.UNDEFINED;
		for (ErrorCodeWhat tmpErrorCodeWhat : ErrorCodeWhat.values()) {
			if (tmpErrorCodeWhat.value == (byte) ((errorCode >> 0) & 0xff)) {
				errorCodeWhat = tmpErrorCodeWhat;
				break;
			}
		}
		return errorCodeWhat;
	}

	/**
	 * The same errorCode 0x0102 has high byte 0x01, giving WHILE_PRINTING. Unmatched bytes give
	 * UNDEFINED.
	 */
	public ErrorCodeWhen getErrorCodeWhen() {
		ErrorCodeWhen errorCodeWhen = ErrorCodeWhen.UNDEFINED;
		for (ErrorCodeWhen tmpErrorCodeWhen : ErrorCodeWhen.values()) {
			if (tmpErrorCodeWhen.value == (byte) ((errorCode >> 8) & 0xff)) {
				errorCodeWhen = tmpErrorCodeWhen;
				break;
			}
		}
		return errorCodeWhen;
	}

	public short getErrorInfo() {
		return errorInfo;
	}

}
