/*
 * A generic callback set for loading items of type E. onRefreshItems receives an ArrayList of E
 * and getSize receives an int count.
 */
package com.rd.model;

import java.util.ArrayList;

public interface ItemLoadListener<E> {
	
	public void onStart();
	
	public void onPageFinish();
	
	public void onException(String msg);
	
	public void onFinish();
	
	public void onRefreshItems(ArrayList<E>items);

	public void onClear();
	
	public void getSize(int size);
}
