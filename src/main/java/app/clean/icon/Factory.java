/*
 * Generic creator whose create() returns a T; AppContext keeps them for icon configs.
 */
package app.clean.icon;

public interface Factory<T> {
    T create();
}
