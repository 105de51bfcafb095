package com.mx.talbetia.lord.interfaces;

/**
 * Answer of a CommonDialog: yes for its confirm button, no for its cancel button.
 */
public interface DialoListener {

	void yes();

	void no();
}
