package app.stat.tracker.callback;

/**
 * Converts an input into an output.
 */
public interface Converter<I, O> {
    O convert(I input);
}
