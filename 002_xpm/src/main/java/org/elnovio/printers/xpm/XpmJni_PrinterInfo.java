/*
 * Parses a fixed-size printer information reply into string and integer fields using the static
 * decoders of XpmJni, and formats them for display. The constructor decodes the buffer once, and
 * the object offers only getters afterward.
 */
package org.elnovio.printers.xpm;

class XpmJni_PrinterInfo implements XpmJni_Constants {
	private String partNr;
	private String serialNr;
	private String dateOfManuf;
	private int modelCode;
	private int configCode;
	private int sensorCode;
	private int featureCode;
	private String fwPartNr;
	private String fwVersion;
	private String fwDate;
	private int fwPatch;

	/**
	 * Rejects a buffer whose length or leading revision byte differs from the constants. Each
	 * string slot spans maxLength+1 bytes, so a 16-char part number occupies 17, and each int
	 * takes four little-endian bytes. The fields read span 113 bytes, counting the revision byte.
	 */
	public XpmJni_PrinterInfo(byte[] buffer)
			throws IllegalArgumentException {
		int offset = 1;

		if (buffer.length != D_XPM_JPI_PS_PRINTER_INFO || buffer[0] != D_XPM_JPI_PCKT_REVISION) {
			throw new IllegalArgumentException();
		}

		partNr = XpmJni.bytesToString(buffer, offset, 16);
		offset = offset + 17;
		serialNr = XpmJni.bytesToString(buffer, offset, 16);
		offset = offset + 17;
		dateOfManuf = XpmJni.bytesToString(buffer, offset, 16);
		offset = offset + 17;
		modelCode = XpmJni.bytesToInt(buffer, offset);
		offset = offset + 4;
		configCode = XpmJni.bytesToInt(buffer, offset);
		offset = offset + 4;
		sensorCode = XpmJni.bytesToInt(buffer, offset);
		offset = offset + 4;
		featureCode = XpmJni.bytesToInt(buffer, offset);
		offset = offset + 4;
		fwPartNr = XpmJni.bytesToString(buffer, offset, 16);
		offset = offset + 17;
		fwVersion = XpmJni.bytesToString(buffer, offset, 10);
		offset = offset + 11;
		fwDate = XpmJni.bytesToString(buffer, offset, 12);
		offset = offset + 13;
		fwPatch = XpmJni.bytesToInt(buffer, offset);
		offset = offset + 4;
	}

	/**
	 * Integer codes, including the firmware patch, print as eight hex digits.
	 */
	public String toString() {
		return
				"[" +
						String.format("PartNr=%s", getPartNr()) +
						String.format(",SerialNr=%s", getSerialNr()) +
						String.format(",DateOfManuf=%s", getDateOfManuf()) +
						String.format(",ModelCode=%08x", getModelCode()) +
						String.format(",ConfigCode=%08x", getConfigCode()) +
						String.format(",SensorCode=%08x", getSensorCode()) +
						String.format(",FeatureCode=%08x", getFeatureCode()) +
						String.format(",FwPartNr=%s", getFwPartNr()) +
						String.format(",FwVersion=%s", getFwVersion()) +
						String.format(",FwDate=%s", getFwDate()) +
						String.format(",FwPatch=%08x", getFwPatch()) +
						"]";
	}

	public String getPartNr() {
		return partNr;
	}

	public String getSerialNr() {
		return serialNr;
	}

	public String getDateOfManuf() {
		return dateOfManuf;
	}

	public int getModelCode() {
		return modelCode;
	}

	public int getConfigCode() {
		return configCode;
	}

	public int getSensorCode() {
		return sensorCode;
	}

	public int getFeatureCode() {
		return featureCode;
	}

	public String getFwPartNr() {
		return fwPartNr;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public String getFwDate() {
		return fwDate;
	}

	public int getFwPatch() {
		return fwPatch;
	}

}
