// Stand-in for the tunnel core (not the real library).
package acore;

public interface AndroidSupport {
    boolean protect(long fd);
}
