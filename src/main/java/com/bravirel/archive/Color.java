/*
 * Holds a color as three int components and moves it to and from a four-byte wire form. The form
 * is red, green and blue followed by one padding byte; the reader skips that byte and writeTo
 * always emits zero for it.
 */
package com.bravirel.archive;

import java.io.IOException;

public class Color {
    private int red;
    private int green;
    private int blue;
    private final static String strings = "".intern();

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        return;
    }
    Color(ByteReader reader) throws IOException {
	red = reader.readByte();
	green = reader.readByte();
	blue = reader.readByte();

	// Consumes the padding byte so the reader ends exactly four bytes later, in step with writeTo.
	reader.skip(1);
    }
    public int getRed() {
	return red;
    }
    public int getGreen() {
	return green;
    }
    public int getBlue() {
	return blue;
    }
    public int toRgb() {
	// Masks each component to its low 8 bits before packing, so out-of-range ints cannot spill
	// into a neighbour: red 255, green 128, blue 0 gives 0xFF8000.
	return ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
    }
    public String toString() {
	return strings + red + "" + green + "" + blue + "";
    }
    void writeTo(PacketWriter writer) {
	writer.writeByte(red);
	writer.writeByte(green);
	writer.writeByte(blue);
	writer.writeByte(0);
    }
}
