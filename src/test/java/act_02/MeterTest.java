package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: a stat meter (life, the HUD's figures) clamps at 0 and at its cap; a cap of 0 means none. */
public class MeterTest {
    @Test
    public void addClampsToZeroAndToTheCapUnlessTheCapIsZero() {
        Meter m = new Meter();
        m.max = 10;
        assertEquals(0, m.add(-5));
        assertEquals(10, m.add(25));
        m.max = 0;
        assertEquals(40, m.add(30));
    }

    @Test
    public void adjustRefusesADropLargerThanTheValue() {
        Meter m = new Meter();
        m.value = 3;
        assertEquals(3, m.adjust(-5));
        assertEquals(1, m.adjust(-2));
    }
}
