/*
 * Parses a printer-information packet into fixed fields and formats them for display. The
 * constructor rejects a packet whose length differs from D_XPM_JPI_PS_PRINTER_INFO or whose first
 * byte is not D_XPM_JPI_PCKT_REVISION, then reads each field at a fixed offset; nothing changes
 * the fields afterwards.
 */
package org.elnovio.printers.xpm;

class XpmJni_PrinterInfo
	implements XpmJni_Constants
{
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

	public XpmJni_PrinterInfo(byte[] packet) throws IllegalArgumentException
	{
		if ((packet.length != D_XPM_JPI_PS_PRINTER_INFO) || (packet[0] != D_XPM_JPI_PCKT_REVISION))
		{
			throw new IllegalArgumentException();
		}
		// Byte 0 is the revision, so fields start at 1. Each text slot takes its length plus one
		// terminator byte, giving offsets 1, 18 and 35 for the first three strings, 52, 56, 60 and
		// 64 for the codes, 68, 85 and 96 for the firmware strings and 109 for fwPatch.
		int index=1;
		partNr = XpmJni.bytesToString(packet, index, 16); index+=16+1;
		serialNr = XpmJni.bytesToString(packet, index, 16); index+=16+1;
		dateOfManuf = XpmJni.bytesToString(packet, index, 16); index+=16+1; 
		modelCode = XpmJni.bytesToInt(packet, index); index+=4; 
		configCode = XpmJni.bytesToInt(packet, index); index+=4; 
		sensorCode = XpmJni.bytesToInt(packet, index); index+=4; 
		featureCode = XpmJni.bytesToInt(packet, index); index+=4; 
		fwPartNr = XpmJni.bytesToString(packet, index, 16); index+=16+1; 
		fwVersion = XpmJni.bytesToString(packet, index, 10); index+=10+1; 
		fwDate = XpmJni.bytesToString(packet, index, 12); index+=12+1;
		fwPatch = XpmJni.bytesToInt(packet, index); index+=4;
	}

	/**
	 * Builds a bracketed, comma-separated list such as [PartNr=...,ModelCode=0000002a,...], with
	 * every integer code as eight hex digits.
	 */
	public String toString()
	{
		String result;
		result = "[";
		result += String.format("PartNr=%s", getPartNr());
		result += String.format(",SerialNr=%s", getSerialNr());
		result += String.format(",DateOfManuf=%s", getDateOfManuf());
		result += String.format(",ModelCode=%08x", getModelCode());
		result += String.format(",ConfigCode=%08x", getConfigCode());
		result += String.format(",SensorCode=%08x", getSensorCode());
		result += String.format(",FeatureCode=%08x", getFeatureCode());
		result += String.format(",FwPartNr=%s", getFwPartNr());
		result += String.format(",FwVersion=%s", getFwVersion());
		result += String.format(",FwDate=%s", getFwDate());
		result += String.format(",FwPatch=%08x", getFwPatch());
		result += "]";
		return result;
	}

	public String getPartNr()
	{
		return partNr;
	}

	public String getSerialNr()
	{
		return serialNr;
	}

	public String getDateOfManuf()
	{
		return dateOfManuf;
	}

	public int getModelCode()
	{
		return modelCode;
	}

	public int getConfigCode()
	{
		return configCode;
	}

	public int getSensorCode()
	{
		return sensorCode;
	}

	public int getFeatureCode()
	{
		return featureCode;
	}

	public String getFwPartNr()
	{
		return fwPartNr;
	}

	public String getFwVersion()
	{
		return fwVersion;
	}

	public String getFwDate()
	{
		return fwDate;
	}

	public int getFwPatch()
	{
		return fwPatch;
	}

}
