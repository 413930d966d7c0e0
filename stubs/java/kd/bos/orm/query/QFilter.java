package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.metadata.dynamicobject.Values;

/**
 * Stand-in for the host platform's query filter: {@code =}, {@code !=}, {@code in} and
 * {@code not in}. {@code and}/{@code or} change this filter in place and return it, and apply left
 * to right: {@code a.or(b).and(c)} is {@code (a or b) and c}.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // Only these four compare types are accepted here, and any other, such as ">" or "like",
        // throws, whereas the platform's query filter supports those compare types as well.
        if (!Arrays.asList("=", "!=", "in", "not in").contains(cp)) {
            throw new IllegalArgumentException("unsupported compare type " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"AND", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"OR", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Every property this filter names. */
    public List<String> getProperties() {
        List<String> names = new ArrayList<>();
        names.add(property);
        for (Object[] nest : nests) {
            names.addAll(((QFilter) nest[1]).getProperties());
        }
        return names;
    }

    /** Evaluates the filter on one row, reading each property through the resolver. */
    public boolean test(Function<String, Object> resolver) {
        boolean result = testSelf(resolver.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(resolver);
            result = "AND".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(Object actual) {
        String a = Values.normalize(actual);
        switch (cp) {
            case "=": return a.equals(Values.normalize(value));
            case "!=": return !a.equals(Values.normalize(value));
            default:
                boolean in = false;
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
                for (Object v : values) {
                    in |= a.equals(Values.normalize(v));
                }
                return "in".equals(cp) == in;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
