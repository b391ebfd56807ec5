package app;

public class EnumUtils {

    /** The constant of an enum class at an ordinal, or null when it is out of range. */
    public static Enum<?> getValue(Class<?> enumClass, int ordinal) {
        // This is null for a class that is not an enum, which gives null here too.
        Object[] values = enumClass.getEnumConstants();
        if (values == null || ordinal < 0 || ordinal >= values.length) {
            return null;
        }
        return (Enum<?>) values[ordinal];
    }
}
