/*
 * Declares an empty final class with no members and no behavior.
 */
package com.galsario.zoom;

public final class ZoomPlaceholder
{
}
