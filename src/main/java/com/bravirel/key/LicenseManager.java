package com.bravirel.key;

import com.bravirel.codec.CalendarDate;
import com.bravirel.codec.KeyChecksum;
import com.bravirel.codec.rsa.RsaKeys;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Calendar;

/**
 * Holds the licence of the library. A licence is a number, the licensee's
 * name, and a signature written as {@code Y M D/hex}: the expiry date, then
 * the maker's signature of "number licensee Y M D". It is valid when the
 * number is one of the name's checksums, the signature verifies with the
 * maker's public key and the date has not passed. That key is not in these
 * sources at all (this class is written anew), so no licence validates. A
 * licence that is written is applied again when the library loads.
 */
public class LicenseManager {
    // the maker's public key: not in these sources, so empty
    private static final byte[] publicKey = {};
    private static final File store = new File(System.getProperty("user.home"), ".bravirel-licence");

    private static int number;
    private static String licensee;
    private static CalendarDate expiry;

    static {
        try {
            BufferedReader in = new BufferedReader(new FileReader(store));
            try {
                applyLicense(true, false, Integer.parseInt(in.readLine()), in.readLine(), in.readLine());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // no licence was written
        }
    }

    public static synchronized boolean isLicensed() {
        return licensee != null && !expired(expiry);
    }

    public static synchronized boolean isLicenseLoaded() {
        return licensee != null;
    }

    private static boolean expired(CalendarDate date) {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        return date.getYear() * 10000 + date.getMonth() * 100 + date.getDay() < today;
    }

    /**
     * Applies a licence, and writes it when asked; a refused licence is
     * reported on the console unless quiet.
     *
     * @return true if the licence is valid
     */
    public static synchronized boolean applyLicense(boolean quiet, boolean persist, int guid, String name, String sig) {
        try {
            int slash = sig.indexOf('/');
            CalendarDate date = new CalendarDate(sig.substring(0, slash));
            int[] checks = KeyChecksum.computeChecks(name);
            if (guid != checks[0] && guid != checks[1] && guid != checks[2] || !date.isSet() || expired(date)) {
                throw new IllegalArgumentException(name);
            }
            PublicKey key = RsaKeys.decodePublicKey(publicKey);
            Signature verifier = Signature.getInstance("SHA1with" + key.getAlgorithm());
            verifier.initVerify(key);
            verifier.update((guid + " " + name + " " + date).getBytes("UTF-8"));
            String hex = sig.substring(slash + 1);
            byte[] signature = new byte[hex.length() / 2];
            for (int i = 0; i < signature.length; i++) {
                signature[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            if (!verifier.verify(signature)) {
                throw new IllegalArgumentException(name);
            }
            number = guid;
            licensee = name;
            expiry = date;
            if (persist) {
                FileWriter out = new FileWriter(store);
                out.write(guid + "\n" + name + "\n" + sig + "\n");
                out.close();
            }
            return true;
        } catch (Throwable refused) {
            if (!quiet) {
                LicenseNotice.printUnlicensedNotice();
            }
            return false;
        }
    }

    static synchronized String describe() {
        return "licence " + number + " for " + licensee + ", valid until " + expiry;
    }
}
