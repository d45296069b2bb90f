package com.es.admax;

/**
 * 初始化时每个过程的回调。
 *
 */
public interface InitListener {
	/**
	 * 事件的回调
	 */
	void onInitEvent(int event,  Object... tag);
}
