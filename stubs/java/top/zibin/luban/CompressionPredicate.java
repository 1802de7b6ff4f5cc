/*
 * Stand-in for Luban's CompressionPredicate (top.zibin.luban, not served): says which paths are
 * compressed; the others are handed back unchanged.
 */
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
