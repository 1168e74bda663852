/*
 * A holder whose three hooks do nothing, so it holds only what HotHolderBase stores.
 */
package com.pelverix.holder;

import android.view.View;

public class HotHolder16 extends HotHolderBase {

	@Override
	public void initViews(View root) {

	}

	@Override
	public void bindContent() {

	}

	@Override
	public void bindImages() {
		
	}
	
}
