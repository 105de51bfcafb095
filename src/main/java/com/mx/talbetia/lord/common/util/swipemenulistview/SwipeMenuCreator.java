package com.mx.talbetia.lord.common.util.swipemenulistview;

/**
 * Fills the swipe menu of a list row; called once for each row view the list makes.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
