/*
 * Pairs a ColorType with the ARGB int it resolved to when read. ThemeManager.isColorChanged
 * compares a held instance with a freshly built one through equals.
 */
package com.alsatec.tools.theme;

/**
 * One themed colour as it was when it was read. Two of them are equal when they are the same
 * type with the same colour, so a view can tell whether it must repaint.
 */
public class ThemeColor {
    private final ColorType type;
    private final int color;

    public ThemeColor(ColorType type, int color) {
        this.type = type;
        this.color = color;
    }

    public ColorType getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThemeColor)) {
            return false;
        }
        ThemeColor other = (ThemeColor) o;
        // Enum constants are singletons, so == on type matches equals.
        return type == other.type && color == other.color;
    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, which keeps it consistent with equals. Overflow in the
        // multiply just wraps.
        return type.hashCode() * 31 + color;
    }
}
