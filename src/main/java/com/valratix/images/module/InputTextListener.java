/*
 * Empty marker interface taken by ContentTab05View.setOnInputTextListener.
 */
package com.valratix.images.module;

public interface InputTextListener {
}
