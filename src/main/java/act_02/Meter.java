package act_02;

public final class Meter {

    short value;
    short max;
    short limit;

    /**
     * Clamps to 0..max, where a max of 0 means no upper cap.
     */
    final int add(int delta) {
        value += delta;

        if (value <= 0) {
            value = 0;
        }
        if (max != 0 && value >= max) {
            value = max;
        }
        return value;
    }

    /**
     * A drop larger than value is refused, so no lower clamp is needed; the max cap applies.
     */
    final int adjust(int delta) {
        if (delta >= 0 || value >= -delta) {
            value += delta;
        }
        if (max != 0 && value >= max) {
            value = max;
        }
        return value;
    }
}
