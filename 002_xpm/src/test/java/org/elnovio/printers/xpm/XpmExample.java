package org.elnovio.printers.xpm;

import java.util.Arrays;

/**
 * Uses the library as a caller would: chooses a printer, shows its status and info, sends it the
 * text of the first argument and prints the image file named by the second.
 */
public class XpmExample {
	public static void main(String[] args) throws InterruptedException {
		XpmPrinter printer = new XpmPrinter();
		System.out.println("Printers: " + Arrays.toString(printer.getPrinters()));
		// Null when no printer was found; the facade is still shut down before returning.
		if (printer.getPrinter() == null) {
			System.out.println("No printer found");
			printer.shutDown();
			return;
		}
		System.out.println("Chosen: " + printer.getPrinter());

		// the polling thread asks for the status every 2.5 s
		for (int i = 0; i < 50 && !printer.isConnected(); i++) {
			Thread.sleep(100);
		}
		System.out.println("Connected: " + printer.isConnected());
		System.out.println("Status: " + printer.getPrinterStatus());
		System.out.println("Info: " + printer.getPrinterInfo());
		System.out.println("Print head up: " + printer.isPrintHeadUpDetected());
		System.out.println("Printer error: " + printer.isPrinterError());
		System.out.println("Paper out: " + printer.isPaperOutDetected());
		System.out.println("Print unit empty: " + printer.isPrintUnitEmpty());
		System.out.println("Printer not ready: " + printer.isPrinterNotReady());

		if (args.length > 0) {
			printer.setData(args[0]);
			System.out.println("Text sent: " + printer.sendData(1000));
		}
		if (args.length > 1) {
			// Images go over a separate binding connection to the chosen printer.
			XpmJni xpmJni = new XpmJni();
			// && skips printImage when connecting fails.
			boolean printed = xpmJni.connectPrinter(printer.getPrinter(), 1000) && xpmJni.printImage(args[1], 0);
			// Runs even when connecting failed.
			xpmJni.disconnectPrinter();
			System.out.println("Image printed: " + printed);
		}
		printer.shutDown();
	}
}
