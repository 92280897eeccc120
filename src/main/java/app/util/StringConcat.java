/*
 * Appends both strings to the given builder and returns the builder's whole contents.
 */
package app.util;

public abstract class StringConcat {
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
