/*
 * Marks a type that can refresh its state through reload().
 */
package net.galnorio.janetter.android;

/**
 * リロードできるクラスにつける
 */
public interface Reloadable {
    public void reload();
}
