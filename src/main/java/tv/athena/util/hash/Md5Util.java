/*
 * Computes MD5 digests of strings or byte arrays and renders them as lowercase hexadecimal text
 * with two characters per byte, returning null instead of throwing.
 */
package tv.athena.util.hash;

import java.security.MessageDigest;

public class Md5Util {
    public Md5Util() {
    }

    public static String md5(String str) {
        // The bytes come from the platform default charset, so non-ASCII input can hash
        // differently across machines.
        return str == null ? null : md5(str.getBytes());
    }

    /**
     * Returns the lowercase hex MD5 digest of the given bytes, or null on null input or failure.
     */
    public static String md5(byte[] b) {
        String ret = null;
        if (b == null) {
            return null;
        } else {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(b);
                ret = toHexString(md5.digest());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return ret;
        }
    }

    private static String toHexString(byte[] bs) {
        return bs == null ? null : toHex(bs, 0, bs.length);
    }

    private static String toHex(byte[] bytes, int start, int len) {
        if (bytes != null && start >= 0 && len >= 0) {
            StringBuilder s = new StringBuilder(len * 2);
            int end = start + len;

            for(int i = start; i < end; ++i) {
                // Masking with 255 maps a negative byte into 0..255, so -1 becomes ff rather than
                // ffffffff.
                String tmp = Integer.toHexString(255 & bytes[i]);
                // A single hex digit gets a leading zero, so 10 prints as 0a and every byte yields
                // two characters.
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }

                s.append(tmp);
            }

            return s.toString();
        } else {
            return null;
        }
    }
}
