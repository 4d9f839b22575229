// Stand-in for DataFixerUpper's DataResult: the outcome of encoding or decoding, either a value or an error message.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    /** Null exactly when this is a success. */
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, Objects.requireNonNull(message, "message"));
    }

    /** The value on success, empty on error. */
    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The value on success; on error throws an IllegalStateException carrying the message. */
    public R getOrThrow() {
        if (!isSuccess()) {
            throw new IllegalStateException(message.get());
        }
        return value;
    }

    public boolean isSuccess() {
        return message == null;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isSuccess() ? success(function.apply(value)) : new DataResult<>(null, message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return isSuccess() ? function.apply(value) : new DataResult<>(null, message);
    }

    /** Puts some context in front of an error's message; a success is returned as it is. */
    DataResult<R> prefixError(String prefix) {
        if (isSuccess()) {
            return this;
        }
        Supplier<String> inner = message;
        return error(() -> prefix + inner.get());
    }
}
