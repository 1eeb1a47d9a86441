/*
 * Stand-in for the label printer's SDK (printpp.printpp_yt), which no registry serves. It turns the
 * drawing calls into the label's CPCL commands, texts as given, and print() sends them in GBK over
 * a Bluetooth RFCOMM socket to the printer it is connected to.
 */
package printpp.printpp_yt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class PrintPP_CPCL {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final Charset GBK = Charset.forName("GBK");
	private static final String[] TEXT_COMMANDS = { "TEXT", "TEXT90", "TEXT180", "TEXT270" };

	private BluetoothSocket socket;
	private StringBuilder page = new StringBuilder();

	public boolean connect(String name, String address) {
		try {
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			return true;
		} catch (IOException e) {
			socket = null;
			return false;
		}
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	public void disconnect() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already gone
		}
		socket = null;
	}

	/**
	 * Starts a new label of width by height dots.
	 */
	public void pageSetup(int width, int height) {
		page = new StringBuilder();
		line("! 0 200 200 " + height + " 1");
		line("PAGE-WIDTH " + width);
	}

	/**
	 * One line of text at x, y. fontSize is the CPCL size, rotate 0 to 3 quarter turns, bold 0 or
	 * more.
	 */
	public void drawText(int x, int y, String text, int fontSize, int rotate, int bold,
			boolean reverse, boolean underline) {
		if (bold > 0) {
			line("SETBOLD " + bold);
		}
		if (underline) {
			line("UNDERLINE ON");
		}
		line(TEXT_COMMANDS[rotate & 3] + " 24 " + fontSize + " " + x + " " + y + " " + text);
		if (underline) {
			line("UNDERLINE OFF");
		}
		if (bold > 0) {
			line("SETBOLD 0");
		}
		if (reverse) {
			line("INVERSE-LINE " + x + " " + y + " " + (x + textWidth(text)) + " " + y + " 24");
		}
	}

	/**
	 * Text wrapped into a width by height box: a Chinese character takes 24 dots, others 12, and
	 * lines that do not fit the box's height are dropped.
	 */
	public void drawText(int x, int y, int width, int height, String text, int fontSize, int rotate,
			int bold, boolean reverse, boolean underline) {
		int top = y;
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			String c = text.substring(i, i + 1);
			if (current.length() > 0 && textWidth(current + c) > width) {
				if (top + 24 > y + height) {
					return;
				}
				drawText(x, top, current.toString(), fontSize, rotate, bold, reverse, underline);
				top += 24;
				current.setLength(0);
			}
			current.append(c);
		}
		if (current.length() > 0 && top + 24 <= y + height) {
			drawText(x, top, current.toString(), fontSize, rotate, bold, reverse, underline);
		}
	}

	/**
	 * type 1 is Code 128; rotate 1 draws it upright.
	 */
	public void drawBarCode(int x, int y, String text, int type, int rotate, int lineWidth, int height) {
		String command = rotate == 0 ? "BARCODE" : "VBARCODE";
		String symbology = type == 1 ? "128" : "39";
		line(command + " " + symbology + " " + lineWidth + " 1 " + height + " " + x + " " + y + " " + text);
	}

	/**
	 * The bitmap as a one-bit image: a dark pixel prints.
	 */
	public void drawGraphic(int x, int y, int width, int height, Bitmap bmp) {
		int bytesPerRow = (width + 7) / 8;
		StringBuilder hex = new StringBuilder();
		for (int row = 0; row < height; row++) {
			for (int b = 0; b < bytesPerRow; b++) {
				int value = 0;
				for (int bit = 0; bit < 8; bit++) {
					int col = b * 8 + bit;
					if (col < width && isDark(bmp.getPixel(col, row))) {
						value |= 0x80 >> bit;
					}
				}
				hex.append(String.format("%02X", value));
			}
		}
		line("EG " + bytesPerRow + " " + height + " " + x + " " + y + " " + hex);
	}

	/**
	 * Sends the label to the printer. horizontal is the label's offset, skip 1 feeds to the next
	 * label.
	 */
	public void print(int horizontal, int skip) {
		StringBuilder job = new StringBuilder();
		if (horizontal != 0) {
			job.append("LEFT ").append(horizontal).append("\r\n");
		}
		job.append(page);
		if (skip == 1) {
			job.append("FORM\r\n");
		}
		job.append("PRINT\r\n");
		try {
			socket.getOutputStream().write(job.toString().getBytes(GBK));
			socket.getOutputStream().flush();
		} catch (IOException e) {
			disconnect();
		}
	}

	private void line(String command) {
		page.append(command).append("\r\n");
	}

	private static int textWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += text.charAt(i) > 0x7f ? 24 : 12;
		}
		return width;
	}

	private static boolean isDark(int pixel) {
		return Color.alpha(pixel) > 127
				&& Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114 < 128000;
	}
}
