// Stand-in for the com.core.sdk framework (not served by any registry): marks data a framework list adapter holds.
package com.core.sdk.ui.adapter;

public interface AdapterEntity {
}
