package app.common;

/**
 * Builds the query strings of the support pages piece by piece.
 */
public final class QueryBuilder {

    public static StringBuilder newBuilder(final String start) {
        return new StringBuilder(start);
    }

    public static String appendAndBuild(final StringBuilder builder, final String value, final String end) {
        return builder.append(value).append(end).toString();
    }
}
