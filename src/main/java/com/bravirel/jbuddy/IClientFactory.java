/*
 * Builds messaging client objects by reflection after a license check, and passes license calls
 * through to LicenseManager. factory and createMessageClient both call checkLicense first. They
 * then map a numeric type through loadClientClass to a class, load the constructor's parameter
 * types by name, and invoke that constructor with the caller's arguments. Classes found by name
 * are cached lazily in static fields, and class names and messages come from the strings table,
 * which is filled before the static block registers with ClientRegistry. Most failures are printed
 * and turned into a null result rather than thrown.
 */
package com.bravirel.jbuddy;

import com.bravirel.key.ClientLoadException;
import com.bravirel.key.LicenseManager;
import com.bravirel.key.LicenseNotice;
import com.bravirel.net2.ClientRegistry;
import com.bravirel.net2.ProtocolUtil;
import com.bravirel.messaging.Message2;

import java.lang.reflect.Constructor;

/**
 * The <code>IClientFactory</code> class is used to create instances of the
 * <code>IClient</code> object.
 * <p>
 * An IClient object represents a messaging client for a specified protocol network or service.
 * 
 * @see IClient
 * @see IGateway
 */
public final class IClientFactory {
    /**
     * Caches for classes found by name through loadClassByName: each starts null, is set the first
     * time its path runs with bypassFlag false, and is reused afterwards; nothing clears them.
     */
    static Class<?> defaultClientClass;
    static Class<?> devClientClass;
    static Class<?> secondaryClientClass;
    static Class<?> fallbackSecondaryClass;
    static Class<?> defaultAppClass;
    static Class<?> altAppClass;
    static Class<?> fallbackClientClass;
    /**
     * Constructor parameter types: gatewayClientClass is the first parameter in both factory
     * methods, stringClass serves for both login name and password in factory, and
     * clientConfigClass is the second parameter in createMessageClient.
     */
    static Class<?> stringClass;
    static Class<?> clientConfigClass;
    static Class<?> gatewayClientClass;

    /**
     * Message and class-name table built during class initialization, so it is ready before the
     * static block and every method; code refers to entries only by index, e.g. index 2 is printed
     * when factory finds no license, 5 and 6 name constructor parameter types, and 22 is the
     * message for an unknown type code.
     */
    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    static {
        // Runs once when the class initializes, after strings is filled, registering three decoded
        // values with the shared ClientRegistry instance.
        ClientRegistry.getInstance().register(decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")));
    }

    /**
     * Every member is static, and the constructor throws with strings[0], so even a reflective
     * call cannot create an instance.
     */
    private IClientFactory() throws InstantiationException {
        throw new InstantiationException(strings[0]);
    }

    /**
     * Checks whether a usable license is present.
     * 
     * @return true if a usable license is present, otherwise false
     */
    public static boolean checkLicense() {
        // factory and createMessageClient call this before choosing any client class.
        return LicenseManager.isLicensed();
    }

    /**
     * Displays the license information on the console.
     */
    public static void showLicenseInfo() {
        // With bypassFlag false, the checkLicense result is discarded and isLicenseLoaded alone
        // decides between printing the unlicensed notice plus a blank line and printing the
        // license details; with the flag true nothing is printed.
        boolean b = AbstractBuddyConnection.bypassFlag;
        checkLicense();
        boolean b1 = LicenseManager.isLicenseLoaded();
        if (!b) {
            if (!b1) {
                LicenseNotice.printUnlicensedNotice();
                System.out.println("");
                if (!b) {
                    return;
                }
            }
            LicenseNotice.printLicenseInfo();
        }
    }

    /**
     * Applies the given license data for use.
     * 
     * @param guid the license GUID
     * @param licensee the license marker
     * @param sig the license signature
     * @return true if a valid license is loaded, otherwise false
     */
    public static boolean useLicense(int guid, String licensee, String sig) {
        // Same call as writeLicense except that the second boolean passed to applyLicense is
        // false.
        return LicenseManager.applyLicense(false, false, guid, licensee, sig);
    }

    /**
     * Applies the given license data and writes it.
     * 
     * @param guid the license GUID
     * @param licensee the license marker
     * @param sig the license signature
     * @return true if a valid license is loaded, otherwise false
     */
    public static boolean writeLicense(int guid, String licensee, String sig) {
        // Differs from useLicense only in passing true as the second boolean to applyLicense.
        return LicenseManager.applyLicense(false, true, guid, licensee, sig);
    }

    /**
     * Creates an instance of the specified client type
     * created on top of the gateway object provided.
     * 
     * @return an IClient object for the specified protocol type, or null
     * @param gateway (required) the IGateway object with which this client will operate
     * @param clientType (required) the protocol type
     * @param loginName (required) the user login name to the protocol network
     * @param password (required) the user password to the protocol network
     */
    public static IClient factory(IGateway gateway, int clientType, String loginName, String password) {
        // With bypassFlag false, an unlicensed state prints strings[2] and returns null before any
        // class is touched; otherwise clientType replaces the 0/1 license value, e.g. 20 selects
        // the second property-driven loader.
        boolean b = AbstractBuddyConnection.bypassFlag;
        int protocol = checkLicense() ? 1 : 0;
        if (!b) {
            if (protocol == 0) {
                System.err.println(strings[2]);
                return null;
            }
            protocol = clientType;
        }
        Class ccPF;
        try {
            // Unknown type codes make loadClientClass throw an Exception, which is printed here
            // and becomes a null result.
            ccPF = loadClientClass(protocol);
            if (ccPF == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // The types must match a public constructor of the chosen class exactly (gateway type,
            // then two string types), or getConstructor throws NoSuchMethodException, which the
            // Exception handler prints before returning null.
            Class[] cca = new Class[3];
            Class _tmp = gatewayClientClass;
            if (!b) {
                if (_tmp == null) {
                    gatewayClientClass = loadClassByName(strings[6]);
                    _tmp = gatewayClientClass;
                } else {
                    _tmp = gatewayClientClass;
                }
            }
            cca[0] = _tmp;
            Class _tmp1 = stringClass;
            if (!b) {
                if (_tmp1 == null) {
                    _tmp1 = loadClassByName(strings[5]);
                    stringClass = _tmp1;
                } else {
                    _tmp1 = stringClass;
                }
            }
            cca[1] = _tmp1;
            Class _tmp2 = stringClass;
            if (!b) {
                if (_tmp2 == null) {
                    _tmp2 = loadClassByName(strings[5]);
                    stringClass = _tmp2;
                } else {
                    _tmp2 = stringClass;
                }
            }
            cca[2] = _tmp2;
            Object[] oa = new Object[3];
            // Argument order mirrors cca: the gateway, then loginName, then password.
            oa[0] = gateway;
            oa[1] = loginName;
            oa[2] = password;
            Constructor con = (Constructor)ccPF.getConstructor(cca);
            return (IClient)con.newInstance(oa);
        } catch (ClientLoadException cle) {
            // The protocol name for the caller's clientType is printed between strings[4] and
            // strings[3], followed by strings[1] on its own line.
            System.err.println(strings[4] + ProtocolUtil.getProtocolName(clientType) + strings[3]);
            System.err.println(strings[1]);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates an instance of the client type given by the configuration
     * created on top of the gateway object provided.
     * 
     * @return a ClientConnection object for the configured protocol type, or null
     * @param gateway (required) the IGateway object administering the client
     * @param clientConfig (required) the configuration for this client
     */
    static public ClientConnection createMessageClient(IGateway gateway, Message2 clientConfig) {
        // Returns null for a null gateway or, with bypassFlag false, a null clientConfig; the type
        // code is clientConfig.getCount(), e.g. a count of 30 leads to the class cached in
        // defaultAppClass.
        boolean b = AbstractBuddyConnection.bypassFlag;
        if (gateway != null) {
            Message2 _tmp = clientConfig;
            if (!b) {
                if (_tmp == null) {
                    return null;
                }
                _tmp = clientConfig;
            }
            int clientType = _tmp.getCount();
            // Unlike factory, an unlicensed state returns null without printing anything.
            int protocol = checkLicense() ? 1 : 0;
            if (!b) {
                if (protocol == 0) {
                    return null;
                }
                protocol = clientType;
            }
            Class ccPF;
            try {
                ccPF = loadClientClass(protocol);
                if (ccPF == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                // Two-parameter constructor: the gateway type and the type named by strings[15],
                // filled with the gateway and the configuration message itself.
                Class[] cca = new Class[2];
                Class _tmp1 = gatewayClientClass;
                if (!b) {
                    if (_tmp1 == null) {
                        gatewayClientClass = loadClassByName(strings[6]);
                        _tmp1 = gatewayClientClass;
                    } else {
                        _tmp1 = gatewayClientClass;
                    }
                }
                cca[0] = _tmp1;
                Class _tmp2 = clientConfigClass;
                if (!b) {
                    if (_tmp2 == null) {
                        _tmp2 = loadClassByName(strings[15]);
                        clientConfigClass = _tmp2;
                    } else {
                        _tmp2 = clientConfigClass;
                    }
                }
                cca[1] = _tmp2;
                Object[] oa = new Object[2];
                oa[0] = gateway;
                oa[1] = clientConfig;
                Constructor con = (Constructor)ccPF.getConstructor(cca);
                return (ClientConnection)con.newInstance(oa);
            } catch (ClientLoadException cle) {
                // Only one line is printed here, without the strings[1] follow-up that factory
                // adds.
                System.err.println(strings[4] + ProtocolUtil.getProtocolName(clientType) + strings[3]);
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps type codes to classes: 10 and 20 go to property-driven loaders, 30, 40 and 99 use
     * cached lazy loads, and 50, 60 and 70 call Class.forName on every call without caching,
     * letting ClassNotFoundException reach the caller; any other code throws an Exception carrying
     * strings[22].
     */
    private static Class loadClientClass(int protocol) throws Exception {
        boolean b = AbstractBuddyConnection.bypassFlag;
        switch (protocol) {
            case 10:
                return loadAIMClientClass();
            case 20:
                return loadICQClientClass();
            case 30:
                {
                    Class _tmp = defaultAppClass;
                    if (!b) {
                        if (_tmp == null) {
                            defaultAppClass = loadClassByName(strings[17]);
                            _tmp = defaultAppClass;
                        } else {
                            _tmp = defaultAppClass;
                        }
                    }
                    return _tmp;
                }
            case 40:
                {
                    Class _tmp = altAppClass;
                    if (!b) {
                        if (_tmp == null) {
                            altAppClass = loadClassByName(strings[18]);
                            _tmp = altAppClass;
                        } else {
                            _tmp = altAppClass;
                        }
                    }
                    return _tmp;
                }
            case 50:
                return Class.forName(strings[19]);
            case 60:
                return Class.forName(strings[20]);
            case 70:
                return Class.forName(strings[16]);
            case 99:
                {
                    Class _tmp = fallbackClientClass;
                    if (!b) {
                        if (_tmp == null) {
                            fallbackClientClass = loadClassByName(strings[21]);
                            _tmp = fallbackClientClass;
                        } else {
                            _tmp = fallbackClientClass;
                        }
                    }
                    return _tmp;
                }
            default:
                throw new Exception(strings[22]);
        }
    }

    /**
     * Picks a class for type 10 from a system property (key strings[23], default strings[10]),
     * upper-cased before comparison; an empty value goes straight to the default class.
     */
    private static Class loadAIMClientClass() throws ClassNotFoundException {
        boolean b = AbstractBuddyConnection.bypassFlag;
        try {
            String clientFQN = System.getProperty(strings[23], strings[10]).toUpperCase();
            int length = clientFQN.length();
            if (!b) {
                if (length == 0) {
                    return resolveDefaultClientClass();
                }
                // From here on, length holds a 0/1 match flag rather than a length.
                length = clientFQN.equals(strings[28]) ? 1 : 0;
            }
            if (!b) {
                if (length != 0) {
                    // A match with strings[28] prints strings[26] and loads strings[24] without
                    // caching; a ClassNotFoundException there leaves this method, since only
                    // SecurityException is caught.
                    System.out.println(strings[26]);
                    return Class.forName(strings[24]);
                }
                length = clientFQN.equals(strings[12]) ? 1 : 0;
            }
            if (!b) {
                if (length != 0) {
                    // A match with strings[12] prints strings[30] and returns the devClientClass
                    // cache, loading it from strings[25] on first use.
                    System.out.println(strings[30]);
                    Class _tmp = devClientClass;
                    if (!b) {
                        if (_tmp == null) {
                            devClientClass = loadClassByName(strings[25]);
                            _tmp = devClientClass;
                            return _tmp;
                        } else {
                            _tmp = devClientClass;
                        }
                    }
                    return _tmp;
                }
                length = clientFQN.equals(strings[10]) ? 1 : 0;
            }
            // A value matching none of the three entries is reported on stderr and then, like a
            // strings[10] match, falls through to the default class.
            if (length == 0) {
                System.err.println(strings[29] + clientFQN + strings[8]);
            }
        } catch (SecurityException se) {
        }
        // A SecurityException from reading the property, as raised when a security manager denies
        // access, is ignored and also ends here.
        return resolveDefaultClientClass();
    }

    /**
     * Lazily loads and caches the default class named by strings[27]; with bypassFlag true the
     * cache is returned as it stands, possibly null.
     */
    private static Class resolveDefaultClientClass() throws ClassNotFoundException {
        boolean b = AbstractBuddyConnection.bypassFlag;
        Class _tmp = defaultClientClass;
        if (!b) {
            if (_tmp == null) {
                defaultClientClass = loadClassByName(strings[27]);
                _tmp = defaultClientClass;
            } else {
                _tmp = defaultClientClass;
            }
        }
        return _tmp;
    }

    /**
     * Same selection scheme as the type-10 loader but keyed by strings[13]: an empty value or a
     * strings[10] match uses the class from strings[14], a strings[12] match prints strings[9] and
     * uses the class from strings[11], and anything else is reported first; no throws clause is
     * needed because every load goes through loadClassByName.
     */
    private static Class loadICQClientClass() {
        boolean b = AbstractBuddyConnection.bypassFlag;
        try {
            String clientFQN = System.getProperty(strings[13], strings[10]).toUpperCase();
            int length = clientFQN.length();
            if (!b) {
                if (length == 0) {
                    return resolveSecondaryClientClass();
                }
                length = clientFQN.equals(strings[12]) ? 1 : 0;
            }
            if (!b) {
                if (length != 0) {
                    System.out.println(strings[9]);
                    Class _tmp = secondaryClientClass;
                    if (!b) {
                        if (_tmp == null) {
                            secondaryClientClass = loadClassByName(strings[11]);
                            _tmp = secondaryClientClass;
                            return _tmp;
                        } else {
                            _tmp = secondaryClientClass;
                        }
                    }
                    return _tmp;
                }
                length = clientFQN.equals(strings[10]) ? 1 : 0;
            }
            if (length == 0) {
                System.err.println(strings[7] + clientFQN + strings[8]);
            }
        } catch (SecurityException se) {
        }
        return resolveSecondaryClientClass();
    }

    /**
     * Lazy cache for the class named by strings[14], shared by every fall-through path of the
     * type-20 loader.
     */
    private static Class resolveSecondaryClientClass() {
        boolean b = AbstractBuddyConnection.bypassFlag;
        Class _tmp = fallbackSecondaryClass;
        if (!b) {
            if (_tmp == null) {
                fallbackSecondaryClass = loadClassByName(strings[14]);
                _tmp = fallbackSecondaryClass;
            } else {
                _tmp = fallbackSecondaryClass;
            }
        }
        return _tmp;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so callers without a throws clause can use it; the failure then surfaces as an Error.
     */
    static Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    // Only single-character strings get their first character masked here.
    static private char[] xorChars(String s) {
        char[] data = s.toCharArray();
        if (data.length == 0) {
            return data;
        }
        // The loop body runs once, since the empty case already returned; lengths of two or more
        // come back unchanged.
        int length;
        do {
            length = data.length;
            if (length >= 2) {
                return data;
            }
        } while (length == 0);
        // A single character is XORed with 86, e.g. 65 becomes 23; decodeString then applies 91 at
        // index 0, so the net mask is 86 XOR 91 = 13.
        data[0] = (char) (data[0] ^ 86);
        return data;
    }

    /**
     * Works in place, so the array passed in is changed.
     */
    static private String decodeString(char[] data) {
        if (data.length == 0) {
            return "";
        }
        int i = 0;
        do {
            int key;
            // The key cycles by position through 91, 58, 18, 56, 86; e.g. index 7 gives 7 % 5 = 2
            // and key 18, and running the same pass twice restores the input.
            switch (i % 5) {
                case 0: key = 91; break;
                case 1: key = 58; break;
                case 2: key = 18; break;
                case 3: key = 56; break;
                default: key = 86; break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        } while (i < data.length);
        // Interning makes equal results share one String instance.
        return new String(data).intern();
    }

}
