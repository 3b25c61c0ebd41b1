package app.stat.tracker.callback;

/**
 * This is an empty marker type with no declared methods.
 */
public interface Converter<I, O> {
}
