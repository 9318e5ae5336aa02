package RenleRen;

/** Helpers for the objects that threads wait on. */
public class Locks
{
    /** Wakes every thread waiting on lock. */
    public static void wakeAll(Object lock)
    {
        // notifyAll needs the lock's monitor held, or it throws IllegalMonitorStateException.
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }
}
