// Stand-in for the NetEase UIKit view: lists the stickers the app ships (assets/sticker) and reports a pick.
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class EmoticonPickerView extends LinearLayout {
    private boolean withSticker;

    public EmoticonPickerView(Context context) {
        super(context);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWithSticker(boolean withSticker) {
        this.withSticker = withSticker;
    }

    public void show(final IEmoticonSelectedListener listener) {
        removeAllViews();
        if (!withSticker) {
            return;
        }
        for (final StickerItem item : StickerManager.getInstance().getStickers()) {
            Button b = new Button(getContext());
            b.setText(item.getName());
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStickerSelected(item.getCategory(), item.getName());
                }
            });
            addView(b);
        }
    }
}
