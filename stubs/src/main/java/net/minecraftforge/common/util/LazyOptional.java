/* Stand-in for Forge's LazyOptional (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/** A value made on first use, which its owner can invalidate (after which it is absent). */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<? extends T> supplier;
    private T resolved;
    private boolean valid = true;

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
        if (supplier == null) valid = false;
    }

    public static <T> LazyOptional<T> of(Supplier<? extends T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** The same value seen as another type (as capabilities hand it on). */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public synchronized boolean isPresent() {
        return valid;
    }

    public synchronized Optional<T> resolve() {
        if (!valid) return Optional.empty();
        if (resolved == null) resolved = supplier.get();
        return Optional.ofNullable(resolved);
    }

    public synchronized void invalidate() {
        valid = false;
        resolved = null;
    }
}
