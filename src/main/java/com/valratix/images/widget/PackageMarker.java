/*
 * An empty interface with no methods, usable only as a type marker.
 */
package com.valratix.images.widget;

public abstract interface PackageMarker
{
}
