/*
 * Plain mutable rectangle of int position and size, all zero when created.
 */
package com.welvevia.kuaiqu.model;

public class Rect {
    public int x, y, width, height;
}
