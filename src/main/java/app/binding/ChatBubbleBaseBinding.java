package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for ChatBubbleBinding, with view fields only and no variables.
 */
abstract public class ChatBubbleBaseBinding extends ViewDataBinding {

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
        // Fields take arguments by position, not by name. For example, receiverLayout holds the
        // receiverAttachmentImage argument and senderLayout the receiverLayout one.
        super(bindingComponent, root_, localFieldCount);
        this.loadMoreButton = btnNext;
        this.receiverLayout = receiverAttachmentImage;
        this.receiverThumbnail = receiverAttachmentThumbnail;
        this.leftVideo = receiverAttachmentVideo;
        this.receiverMessage = receiverDatetime;
        this.senderLayout = receiverLayout;
        this.leftText = receiverMessage;
        this.senderThumbnail = receiverThumbnail;
        this.rightImageFrame = senderAttachmentImage;
        this.senderAttachmentImage = senderAttachmentThumbnail;
        this.rightVideo = senderAttachmentVideo;
        this.senderMessage = senderDatetime;
        this.rightLayout = senderLayout;
        this.senderDatetime = senderMessage;
    }

    public final FrameLayout loadMoreButton;
    public final RelativeLayout receiverLayout;
    public final ImageView receiverThumbnail;
    public final RelativeLayout leftVideo;
    public final TextView receiverMessage;
    public final LinearLayout senderLayout;
    public final TextView leftText;
    public final ImageView senderThumbnail;
    public final RelativeLayout rightImageFrame;
    public final ImageView senderAttachmentImage;
    public final RelativeLayout rightVideo;
    public final TextView senderMessage;
    public final LinearLayout rightLayout;
    public final TextView senderDatetime;
}
