/*
 * Reads an HTTP response body, or any InputStream, fully into a UTF-8 string. Gzip data is
 * detected from its first two bytes and decompressed on the fly. Errors are printed and return
 * null instead of throwing.
 */
package com.taltevik.b2c.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

public class StreamUtil {

    public static String readResponse(HttpResponse response) {
        String content = null;
        try {
            InputStream is= response.getEntity().getContent();
            content = readStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String readStream(InputStream is) {
        String content = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(is);

            // mark and reset let the two header bytes be peeked and then read again by the
            // decoder. A limit of 2 covers exactly that read.
            bis.mark(2);
            byte[] header = new byte[2];
            int result = bis.read(header);
            bis.reset();

            // Gzip data starts with the bytes 0x1F 0x8B. A stream of fewer than two bytes leaves
            // zeros in header, so it does not match.
            int headerData = readUnsignedShort(header);
            InputStream inputStream;
            if (result != -1 && headerData == 0x1f8b) {
                inputStream = new GZIPInputStream(bis);
            } else {
                inputStream = bis;
            }
            InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
            char[] arr = new char[100];
            StringBuffer buffer = new StringBuffer();
            int len = 0;
            // Reads up to 100 chars at a time until the end of the stream, where read returns -1.
            while ((len = isr.read(arr)) > 0) {
                buffer.append(arr, 0, len);
            }
            content = buffer.toString();

            bis.close();
            isr.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private static int readUnsignedShort(byte[] header) {
        // Only the low byte is masked. A first byte of 0x80 or above sign-extends to a negative
        // result, which never equals the gzip marker, while 0x1F stays positive and yields 0x1F8B.
        return header[0] << 8  | (header[1] & 0xff);
    }
}
