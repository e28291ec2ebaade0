/*
 * Builds 64-byte frames with a four-byte header and a type byte, turns them into hex, and reads
 * bytes back from a prefix of that hex. This is the same round trip the measuring screens use to
 * read the pressure from a progress frame, and systolic, diastolic and pulse from a result frame.
 */
package com.evbetor.suckhoe24lib;

import com.evbetor.suckhoe24lib.utils.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The monitor's 64-byte reads, decoded the way the measuring screens decode them. */
public class HexFrameTest {

    @Test
    public void decodesProgressAndResultFrames() {
        byte[] progress = frame(0x08);
        // 185 is stored as the signed byte −71, and unsignedByteToInt must turn it back into 185.
        progress[10] = (byte) 185; // cuff pressure
        String hex = Utils.getHexFromByte(progress);
        // There are two hex characters per byte, so 64 bytes give 128 characters, and the header
        // shows first.
        assertEquals(128, hex.length());
        assertTrue(hex.startsWith("AA800208"));
        // Byte 10 sits at characters 20–21, so the first 25 characters are enough to reach it.
        assertEquals(185, Utils.unsignedByteToInt(Utils.hexStringToByteArray(hex.substring(0, 25))[10]));

        byte[] result = frame(0x0F);
        result[14] = (byte) 182; // systolic
        result[16] = (byte) 95;  // diastolic
        result[18] = (byte) 72;  // pulse
        hex = Utils.getHexFromByte(result);
        assertTrue(hex.startsWith("AA80020F"));
        // Byte 18 sits at characters 36–37, so 39 characters cover all three values.
        byte[] decoded = Utils.hexStringToByteArray(hex.substring(0, 39));
        assertEquals(182, Utils.unsignedByteToInt(decoded[14]));
        assertEquals(95, Utils.unsignedByteToInt(decoded[16]));
        assertEquals(72, Utils.unsignedByteToInt(decoded[18]));
    }

    private static byte[] frame(int type) {
        byte[] buffer = new byte[64];
        buffer[0] = (byte) 0xAA;
        buffer[1] = (byte) 0x80;
        buffer[2] = 0x02;
        buffer[3] = (byte) type;
        return buffer;
    }
}
