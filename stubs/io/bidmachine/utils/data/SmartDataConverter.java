// Stand-in for BidMachine's SmartDataConverter (BidMachine is not served): a value of the asked
// type as is, numbers between number types, strings parsed, anything else the fallback.
package io.bidmachine.utils.data;

public class SmartDataConverter implements DataConverter {
    @Override
    public Boolean toBooleanOrNull(Object value, Boolean fallback) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                return Boolean.valueOf(s);
            }
        }
        return fallback;
    }

    @Override
    public Double toDoubleOrNull(Object value, Double fallback) {
        Number n = toNumber(value);
        return n != null ? Double.valueOf(n.doubleValue()) : fallback;
    }

    @Override
    public Float toFloatOrNull(Object value, Float fallback) {
        Number n = toNumber(value);
        return n != null ? Float.valueOf(n.floatValue()) : fallback;
    }

    @Override
    public Integer toIntegerOrNull(Object value, Integer fallback) {
        Number n = toNumber(value);
        return n != null ? Integer.valueOf(n.intValue()) : fallback;
    }

    @Override
    public String toStringOrNull(Object value, String fallback) {
        return value != null ? String.valueOf(value) : fallback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T toOrNull(Object value, T fallback) throws Exception {
        return value != null ? (T) value : fallback;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
