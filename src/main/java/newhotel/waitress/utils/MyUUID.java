/*
 * Wraps a UUID and converts it between the standard dashed form, a quoted form and an X'…' hex
 * form. Equality and hashing follow the wrapped id.
 */
package newhotel.waitress.utils;

import java.util.UUID;

public class MyUUID {
    public UUID id;

    public MyUUID() {
        id = UUID.randomUUID();
    }

    /**
     * Accepts three inputs. A quoted string has its first and last characters dropped. X'...' text
     * has its 32 hex digits, at positions 2 to 33, regrouped 8-4-4-4-12 with dashes. Any other
     * text is read as a plain dashed UUID.
     */
    public MyUUID(String text) {
        if (text.startsWith("\""))
            text = text.substring(1, text.length() - 1);
        else if (text.startsWith("X")) {
            String s = "";
            s += text.substring(2, 10);
            s += "-" + text.substring(10, 14) + "-" + text.substring(14, 18) + "-"
                    + text.substring(18, 22) + "-" + text.substring(22, 34);
            text = s;
        }
        id = UUID.fromString(text);
    }

    public MyUUID(MyUUID myUUID) {
        this.id = myUUID.getUUID();
    }

    public MyUUID(UUID id) {
        this.id = id;
    }

    public String toString() {
        // display uuid in hex format
        char[] arr = id.toString().toCharArray();
        String temp = "";
        for (char c : arr)
            if (c != '-')
                temp += c;

        // Upper-cased, so the result reads back through the X branch of the text constructor.
        String res = "X'" + temp + "'";
        return res.toUpperCase();
    }

    public String toQueryString() {
        return id.toString();
    }

    public UUID getUUID() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return this.toString().equals(((MyUUID) other).toString());
    }

    public int getHashCode() {
        return id.hashCode();
    }

    // Equal ids give equal hashes, as equals needs.
    @Override
    public int hashCode() {
        return getHashCode();
    }

    public static MyUUID Default() {
        UUID id = new UUID(0, 0);
        return new MyUUID(id);
    }
}
