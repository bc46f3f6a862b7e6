/*
 * Stand-in for the outside dtv.util.DtvThreadFactory: only the members dtv-ipc calls.
 */
package dtv.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after the factory.
 */
public final class DtvThreadFactory implements ThreadFactory {
    private final String _name;
    private final AtomicInteger _count = new AtomicInteger();

    /**
     * @param argName name the threads start with
     * @return a factory of daemon threads
     */
    public static DtvThreadFactory makeForDaemons(String argName) {
        return new DtvThreadFactory(argName);
    }

    private DtvThreadFactory(String argName) {
        _name = argName;
    }

    /** {@inheritDoc} */
    @Override
    public Thread newThread(Runnable argRunnable) {
        return newThread(argRunnable, _count.incrementAndGet());
    }

    /**
     * @param argRunnable work for the thread
     * @param argSubject what the thread works on, named in the thread's name
     * @return a new, unstarted daemon thread
     */
    public Thread newThread(Runnable argRunnable, Object argSubject) {
        Thread thread = new Thread(argRunnable, _name + " " + argSubject);
        thread.setDaemon(true);
        return thread;
    }
}
