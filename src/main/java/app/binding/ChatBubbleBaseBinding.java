/*
 * Holds final references to the views of a chat row with a left (receiver) side and a right
 * (sender) side, plus a load-more frame. Each side has a layout, a thumbnail, image and video
 * attachment frames, a message text and a date. A subclass resolves these views from an inflated
 * root and passes them to the protected constructor, which stores each argument in a public field
 * once; nothing here reassigns them afterwards.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

abstract public class ChatBubbleBaseBinding extends ViewDataBinding {

    /**
     * Arguments are positional: receiver parameters land in the left fields, sender parameters in
     * the right fields and btnNext in loadMoreButton, so a subclass must pass views in exactly
     * this order.
     */
    protected ChatBubbleBaseBinding(Object bindingComponent, View root_, int localFieldCount
            , FrameLayout btnNext
            , RelativeLayout receiverAttachmentImage
            , ImageView receiverAttachmentThumbnail
            , RelativeLayout receiverAttachmentVideo
            , TextView receiverDatetime
            , LinearLayout receiverLayout
            , TextView receiverMessage
            , ImageView receiverThumbnail
            , RelativeLayout senderAttachmentImage
            , ImageView senderAttachmentThumbnail
            , RelativeLayout senderAttachmentVideo
            , TextView senderDatetime
            , LinearLayout senderLayout
            , TextView senderMessage
    ) {
        // localFieldCount goes straight to ViewDataBinding; ChatBubbleBinding passes 0, as it
        // observes no fields.
        super(bindingComponent, root_, localFieldCount);
        this.loadMoreButton = btnNext;
        this.leftImageFrame = receiverAttachmentImage;
        this.leftImage = receiverAttachmentThumbnail;
        this.leftVideo = receiverAttachmentVideo;
        this.leftDate = receiverDatetime;
        this.leftLayout = receiverLayout;
        this.leftText = receiverMessage;
        this.leftAvatar = receiverThumbnail;
        this.rightImageFrame = senderAttachmentImage;
        this.rightImage = senderAttachmentThumbnail;
        this.rightVideo = senderAttachmentVideo;
        this.rightDate = senderDatetime;
        this.rightLayout = senderLayout;
        this.rightText = senderMessage;
    }

    /**
     * Public and final, so callers read the views directly and the references cannot change after
     * construction.
     */
    public final FrameLayout loadMoreButton;
    public final RelativeLayout leftImageFrame;
    public final ImageView leftImage;
    public final RelativeLayout leftVideo;
    public final TextView leftDate;
    public final LinearLayout leftLayout;
    public final TextView leftText;
    public final ImageView leftAvatar;
    public final RelativeLayout rightImageFrame;
    public final ImageView rightImage;
    public final RelativeLayout rightVideo;
    public final TextView rightDate;
    public final LinearLayout rightLayout;
    public final TextView rightText;
}
