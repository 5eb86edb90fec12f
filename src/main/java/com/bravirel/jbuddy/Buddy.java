package com.bravirel.jbuddy;

import com.bravirel.net2.ProtocolUtil;
import java.util.Properties;

/**
 * A user of a client's lists or chat rooms. Its name is the normalized one;
 * its screen name, display name and address are properties.
 */
public class Buddy implements IBuddy {
    private final String name;
    private final int protocol;
    private String group;
    private final Properties properties = new Properties();

    public Buddy(IClient client, String name) {
        this(client.getProtocol(), name, "");
    }

    Buddy(int protocol, String name, String group) {
        this.protocol = protocol;
        this.name = ProtocolUtil.normalizeName(protocol, name);
        this.group = group;
        setScreenName(name);
    }

    public String getName() {
        return name;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getGroup() {
        return group;
    }

    void setGroup(String group) {
        this.group = group;
    }

    /** @return the display name, or the name when there is none */
    public String getNickName() {
        return properties.getProperty("displayName", name);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setScreenName(String screenName) {
        properties.setProperty("screenName", screenName);
    }

    public void setDisplayName(String displayName) {
        properties.setProperty("displayName", displayName);
    }

    public void setAddress(String address) {
        properties.setProperty("address", address);
    }

    /**
     * @return the buddy as one line: protocol, name, group and properties,
     *         separated by tabs
     */
    public String serialize() {
        StringBuffer line = new StringBuffer().append(protocol).append('\t').append(name).append('\t').append(group);
        for (java.util.Enumeration keys = properties.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            line.append('\t').append(key).append('=').append(properties.getProperty(key));
        }
        return line.toString();
    }

    /**
     * @return the buddy that {@link #serialize} wrote
     */
    public static Buddy parseEntry(String line) {
        String[] fields = line.split("\t", -1);
        Buddy buddy = new Buddy(Integer.parseInt(fields[0]), fields[1], fields[2]);
        for (int i = 3; i < fields.length; i++) {
            int equals = fields[i].indexOf('=');
            buddy.properties.setProperty(fields[i].substring(0, equals), fields[i].substring(equals + 1));
        }
        return buddy;
    }

    public String toString() {
        return name;
    }
}
