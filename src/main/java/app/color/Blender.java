/*
 * Contract for combining two packed integer colors into one color.
 */
package app.color;

public interface Blender {
    int blend(int c1, int c2);
}
