// For the device stand-ins that play media (the RTC SDK's file player, the video player): a file's play time.
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class MediaFile {
    private MediaFile() {
    }

    /**
     * The play time in ms of a local file: a WAV file's from its header's byte rate (the samples follow the 44-byte
     * header), any other file's at 128 kbit/s over its size; 0 for no file.
     */
    public static long lengthMs(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(header);
            if (new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    && new String(header, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
                return (file.length() - 44) * 1000 / ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
            }
        } catch (IOException e) {
            // shorter than a WAV header
        }
        return file.length() * 8 / 128;
    }
}
