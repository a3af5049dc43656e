package com.tormerex.cloud.im.view;

import android.view.View;

/**
 * The adapter of a PinnedHeaderListView: the pinned header's state at a position (0 hidden, 1 shown at the top,
 * 2 pushed up by the next section) and filling the header view for that position.
 */
public interface PinnedHeaderAdapter {

	int getPinnedHeaderState(int position);

	void configurePinnedHeader(View header, int position, int alpha);
}
