/*
 * Shows a sticker message using one of two image views: a GifView for animated stickers and an
 * ImageView for static ones. bindContentView looks up the StickerItem for the attachment's catalog
 * and chartlet in StickerManager. It then shows only the matching view and loads the image from
 * assets or from the manager's URI with Glide. Both background hooks return 0, so no bubble
 * drawable is supplied here.
 */
package com.tormerex.cloud.im.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.StickerAttachment;
import com.netease.nim.uikit.business.session.emoji.GifView;
import com.netease.nim.uikit.business.session.emoji.StickerItem;
import com.netease.nim.uikit.business.session.emoji.StickerManager;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderSticker extends MsgViewHolderBase {

    private GifView gifView;
    private ImageView baseView;

    public MsgViewHolderSticker(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_sticker;
    }

    @Override
    protected void inflateContentView() {
        gifView = (GifView) findViewById(R.id.message_item_gif_sticker_image);
        baseView = (ImageView) findViewById(R.id.message_item_sticker_image);
        // The static image's width is capped at the shared thumbnail maximum edge, so large
        // stickers do not stretch the row.
        baseView.setMaxWidth(MsgViewHolderThumbBase.getImageMaxEdge()); // 限制大小
    }

    @Override
    protected void bindContentView() {
        StickerAttachment attachment = (StickerAttachment) message.getAttachment();
        // A missing attachment or an unknown catalog/chartlet pair returns early and leaves both
        // views as they were.
        if (attachment == null) {
            return;
        }
        StickerItem item = StickerManager.getInstance().getStickerItem(attachment.getCatalog(), attachment.getChartlet());
        if (item == null) {
            return;
        }

        // Visibility is set both ways on each bind because the views are reused: a GIF hides the
        // static view, and a static sticker hides the GifView.
        if (item.isGif()) {
            gifView.setVisibility(View.VISIBLE);
            baseView.setVisibility(View.GONE);
            // The GIF is read from the asset path "sticker/<category>/<name>".
            gifView.loadAssets("sticker/" + item.getCategory() + "/" + item.getName());
        } else {
            gifView.setVisibility(View.GONE);
            baseView.setVisibility(View.VISIBLE);
            // Glide loads the static sticker with a failure placeholder, no disk caching and no
            // fade animation.
            Glide.with(context).load(StickerManager.getInstance().getStickerUri(item.getCategory(), item.getName())).apply(new RequestOptions().error(R.drawable.nim_default_img_failed).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()).into(baseView);
        }
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
