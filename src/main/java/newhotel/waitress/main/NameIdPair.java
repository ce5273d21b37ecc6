/*
 * Holds a UUID id and a name, both assigned by the constructor.
 */
package newhotel.waitress.main;

import java.util.UUID;

class NameIdPair {
    public UUID id;
    public String name;

    public NameIdPair(UUID idP, String nameP) {
        id = idP;
        name = nameP;
    }
}
