package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;

/**
 * The cart on a screen of its own, opened from goods detail and from favourites.
 */
public class ShoppingCartActivity extends BaseActivity implements FragmentShoppingCart.ShoppingCartClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentShoppingCart fragment = new FragmentShoppingCart();
		fragment.setShoppingCartClickListener(this);
		// Placed straight into android.R.id.content, so this screen needs no layout of its own.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	/** "Go shopping" on the empty cart: back to where the user came from. */
	@Override
	public void onShoppingCartClick(int pager) {
		// The page index in pager is not used here.
		finish();
	}
}
