/*
 * Converts System.nanoTime to whole milliseconds, meaningful only as a difference between two
 * calls, not as wall-clock time.
 */
package util.time;

public final class TimeUtil 
{  
    public static long currentMillis()
    {
        return System.nanoTime() / 1000000;
    }
}
