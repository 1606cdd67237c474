/*
 * Wraps one shared java.util.Random that hands out uniform ints below a bound.
 */
import java.util.Random;

public final class Rand
{
    
    private static final Random random = new Random();
    
    /**
     * Uniform in 0..n-1.
     */
    public static final int nextInt(final int n) {
        return Rand.random.nextInt(n);
    }
}
