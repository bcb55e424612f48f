package com.cyvifen.android.vpn;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers for checksums, MD5 keys, file I/O, toasts, URL coding and connectivity. Only
 * checksumCarry and the cached ConnectivityManager hold state.
 */
public class NetUtils {

    /**
     * An MD5 digest is 16 bytes, which is two hex digits each; md5Hex left-pads to this length.
     */
    private static int hexDigestLength = 32;
    private static ConnectivityManager connectivityManager = null;

    public static long timeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Static, so headerChecksum's running sum is shared by all callers.
     */
    static long checksumCarry = 0;


    /**
     * Sums the buffer up to max_len (padded with a zero byte if odd), the two addresses, the protocol
     * and the length as 16-bit words and returns the complement of the sum (checksum)
     *
     * @param protocol the protocol number
     * @param max_len  the number of bytes of the buffer to sum
     * @param srcaddr  The source address in 4 bytes
     * @param dstaddr  The dest address in 4 bytes
     * @param odd      If true, the buffer length is odd
     * @param buffer   The packet itself
     * @return The checksum in the 2 last bytes. The 2 first are 0.
     */
    public static long transportChecksum(int protocol, int max_len, byte srcaddr[], byte dstaddr[], boolean odd, byte[] buffer) {
        int len = max_len;
        long sum = 0;
        int i = 0;
        // An odd length gets a zero pad byte at buffer[max_len], so the buffer needs room there
        // and that byte is overwritten.
        if (odd) {
            len += 1;
            buffer[max_len] = 0;
        }
        for (i = 0; i < len; i += 2) {
            sum += (((buffer[i] << 8) & 0xFF00) + (buffer[i + 1] & 0xFF)) & 0xFFFF;
        }
        for (i = 0; i < 4; i += 2) {
            sum += (((srcaddr[i] << 8) & 0xFF00) + (srcaddr[i + 1] & 0xFF)) & 0xFFFF;
        }
        for (i = 0; i < 4; i += 2) {
            sum += (((dstaddr[i] << 8) & 0xFF00) + (dstaddr[i + 1] & 0xFF)) & 0xFFFF;
        }
        // Pseudo-header: protocol and the unpadded length are added as words after the data and
        // both addresses.
        sum = (protocol & 0xFFFF) + sum + (max_len & 0xFFFF);
        // Folds the carry into the low word, e.g. 0x1A2B3 becomes 0x1 + 0xA2B3 = 0xA2B4.
        sum = (sum >> 16 & 0xFFFF) + (sum & 0xFFFF);
        // Ones' complement kept to 16 bits, so the upper bits of the returned long are zero.
        sum = ~sum & 0xFFFF;
        return sum;
    }

    /**
     * Sums the first 20 bytes of the buffer as 16-bit words and returns the complement of the sum (checksum)
     *
     * @param buffer the buffer with the byte array to sum on (in ip header)
     * @return The checksum in the 2 last bytes. The 2 first are 0
     */
    public static long headerChecksum(byte[] buffer) {
        // Reset first, because the field still holds the previous call's sum.
        checksumCarry = 0;
        // Covers a 20-byte header with no options. Whatever is in the checksum field is included,
        // so it is zero when computing a fresh value.
        for (int i = 0; i < 20; i += 2) {
            checksumCarry += ((buffer[i] << 8) | (buffer[i + 1] & 0xFF)) & 0xFFFF;
            // End-around carry is folded after each word, e.g. 0xFFFF + 0x0002 = 0x10001 becomes
            // 0x0002.
            if ((checksumCarry & 0xFFFF0000) > 0) {
                checksumCarry = (checksumCarry & 0xFFFF) + 1;
            }
        }
        return ~checksumCarry & 0xFFFF;
    }

    /**
     * give the network as string ("type"-"subtype"-"extra info")
     *
     * @param ni the network info to use to describe the network
     * @return description of the network as string ("type"-"subtype"-"extra info")
     */
    public static String describeNetwork(NetworkInfo ni) {
        // A null extra info appears as the text "null".
        return ni.getType() + "-" + ni.getSubtype() + "-" + ni.getExtraInfo();
    }

    /**
     * gets text and returns a md5 hexa digest as text
     *
     * @param text the text
     * @return md5 hex representation of the text
     */
    public static String md5Hex(String text) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        byte[] digest;
        String hex = "";
        // Any failure, such as a missing MD5 provider, leaves hex empty. The trace prints only
        // once the VPN flow has started.
        try {
            // Uses the platform default charset, so the digest depends on it.
            md.update(text.getBytes());
            digest = md.digest();
            // BigInteger drops leading zeros: a digest starting 0x0A gives 31 digits, and the loop
            // pads back to 32.
            hex = (new BigInteger(1, digest)).toString(16);
            while ((hex.length() < hexDigestLength)) {
                hex = "0" + hex;
            }
        } catch (Exception e) {
            if (NsVpnClient.vpnFlowStarted) {
                e.printStackTrace();
            }
        }
        return hex;
    }

    /**
     * Creates a key from the two strings
     *
     * @param appId first part of the key
     * @param key   second part of the key
     * @return md5 of appId+key
     */
    public static String keyFor(String appId, String key) {
        String res = "";
        try {
            // No separator is used, so ("ab","c") and ("a","bc") give the same key.
            res = md5Hex(appId + key);
        } catch (Exception e) {
            VpnCore.logException("cannot get key for data", e);
        }
        return res;
    }

    /**
     * Reads a file and returns its text.
     *
     * @param filename name of file to read
     * @return text of the file
     */
    public static String readFileText(String filename) {
        return readFile(filename, false);
    }

    /**
     * Reads a file and returns its text, optionally deleting the file afterwards.
     */
    public static String readFile(String filename, boolean deleteAfterReading) {
        String text = "";
        FileInputStream fis = null;
        File file = null;
        try {
            file = new File(filename);
            if (file.exists()) {
                fis = new FileInputStream(file);
                // available() is used as the file size, and one read() fills the buffer. The text
                // decodes with the default charset.
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                text  = new String(buffer);
            }
        } catch (Exception ex) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
            // Runs even after a failed read, so a requested delete happens whether or not text was
            // obtained.
            if (deleteAfterReading && file != null) {
                file.delete();
            }
        }
        return text;
    }

    /**
     * Any failure to show the toast is swallowed.
     */
    public static void showToast(int resId, Context ctx) {
        try {
            Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
        }
    }

    public static void showToastText(String text, Context ctx) {
        try {
            Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
        }
    }

    /**
     * Writes text to a private app file
     */
    public static void saveText(Application app, String name, String text) {
        // MODE_PRIVATE replaces any existing file with that name.
        writePrivateFile(android.content.Context.MODE_PRIVATE, name, text.getBytes());
    }

    /**
     * Overwrites appFile with the first length bytes. Errors are swallowed, so the caller cannot
     * tell whether the write happened.
     */
    public static void writeBytes(File appFile, byte[] bytes, int length) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(appFile);
            fos.write(bytes, 0, length);
        } catch (Exception ignored) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored2) {
            }
        }
    }

    /**
     * Returns false if opening or writing fails. The mode is passed straight to openFileOutput.
     */
    public static boolean writePrivateFile(int mode, String fileName, byte[] content) {
        FileOutputStream fos = null;
        boolean result = true;
        try {
            fos = CyviFenApplication.instance.openFileOutput(fileName, mode);
            fos.write(content);
        } catch (Exception ignored) {
            result = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored2) {
            }
        }
        return result;
    }


    /**
     * False when there is no active network or the query throws.
     */
    public synchronized static boolean isConnected() {
        boolean ret = false;
        try {
            NetworkInfo ni = activeNetworkInfo();
            ret = ni.isConnected();
        } catch (Exception ignored) {
        }
        return ret;
    }
    /**
     * Checked only when isIceCreamSandwich is set. Otherwise, and on any failure, it returns
     * false.
     */
    public synchronized static boolean isBlocked() {
        boolean ret = false;
        if (CyviFenApplication.isIceCreamSandwich) {
            try {
                NetworkInfo ni = activeNetworkInfo();
                ret = ni.getDetailedState().equals(NetworkInfo.DetailedState.BLOCKED);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public synchronized static NetworkInfo activeNetworkInfo() {
        ConnectivityManager cm = getConnectivityManager();
        // Null when no network is active; the callers shown catch the resulting exception.
        return cm.getActiveNetworkInfo();
    }

    /**
     * Fetched once from the application instance and reused afterwards.
     */
    public static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) CyviFenApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Returns null if the file is missing or unreadable, unlike readPrivateText, which returns "".
     */
    public static byte[] readPrivateFile(String filename) {
        byte[] buffer;
        FileInputStream fis = null;
        try {
            fis = CyviFenApplication.instance.openFileInput(filename);
            int size = fis.available();
            buffer = new byte[size];
            fis.read(buffer);
        } catch (Exception ignore) {
            buffer = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignored) {
            }
        }
        return buffer;
    }
    public static String readPrivateText(String filename) {
        String text;
        FileInputStream fis = null;
        try {
            fis = CyviFenApplication.instance.openFileInput(filename);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            text = new String(buffer);
        } catch (Exception ignore) {
            text = "";
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignore) {
            }
        }
        return text;
    }

    /**
     * Null or empty input gives "". UTF-8 is always supported, so the catch is not expected to
     * run.
     */
    public static String urlEncode(String s) {
        String encode;
        if (s == null || s.length() == 0) {
            encode = "";
        } else {
            encode = "";
            try {
                encode = java.net.URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return encode;
    }


    /**
     * Null or empty input gives "", and '+' decodes to a space. Malformed % sequences throw
     * IllegalArgumentException, which is not caught.
     */
    public static String urlDecode(String s) {
        String decode;
        if (s == null || s.length() == 0) {
            decode = "";
        } else {
            try {
                decode = URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                decode = s;
            }
        }
        return decode;
    }

}
