/* Stand-in for JSR-75 PIMList (see PIM). */
package javax.microedition.pim;

public interface PIMList {
    java.util.Enumeration items() throws PIMException;
}
