package com.rd.model;

/**
 * @todo Just a interface for load data finish callback
 */
public interface KXContactDateLoadListener {
	public void onStart();

	/**
	 * isFreshPage is true for results of startGetContactPage and false for results of nextPage.
	 * BaseContactHandler posts these calls on the main thread.
	 */
	public void onGetPageFinish(boolean isFreshPage);

	public void onError(boolean isFreshPage);

	public void onGetContactItem(IContactInfo item);
	
	public void onFinish();

}
