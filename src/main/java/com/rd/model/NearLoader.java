/*
 * Receives a signal to clear held results and batches of new elements of type E.
 */
package com.rd.model;

import java.util.ArrayList;

public interface NearLoader<E> {
	public void onClear();
	public void GetData(ArrayList<E> newr);
}
