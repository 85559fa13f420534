package com.talteza.translatebro.helpers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Returns a new ID to each instantiated translation, counting down from
 * Integer.MAX_VALUE.
 */
public class UniqueIDGenerator
{

    private AtomicInteger seq;
    private static UniqueIDGenerator INSTANCE = new UniqueIDGenerator();

    private UniqueIDGenerator()
    {
        // The first ID handed out is Integer.MAX_VALUE - 1, i.e. 2147483646.
        seq = new AtomicInteger(Integer.MAX_VALUE);
    }

    public int getUniqueId()
    {
        // Atomic, so concurrent callers each get a different value. After 2^32 calls it wraps
        // around and values repeat.
        return seq.decrementAndGet();
    }

    /**
     * Singleton
     */
    public static UniqueIDGenerator getInstance()
    {
        return INSTANCE;
    }
}
