/*
 * Declares the seven view fields and two variables shared by a compose-style layout binding, and
 * leaves both setters to subclasses. The constructor first hands the component, root and local
 * field count to ViewDataBinding, then stores each view in a final field whose name differs from
 * its parameter. A subclass must pass the views in parameter order. A swapped argument of the same
 * widget type compiles but lands in the wrong field.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.BbsPostFragment;
import site.obteno.ui.MainActivity;

/**
 * Base binding whose variables are a BbsPostFragment and a MainActivity. Subclasses implement both
 * setters.
 */
abstract public class ComposeBaseBinding extends ViewDataBinding {

    protected ComposeBaseBinding(Object bindingComponent, View root_, int localFieldCount
            , ImageView backButton
            , TextView sendButton
            , EditText nickName
            , EditText selfIntroduction
            , ImageView circle1
            , TextView title
            , ImageView circle2
    ) {
        // Fields follow argument position. attachmentButton holds backButton, categoryText holds
        // sendButton, messageInput holds nickName, titleInput holds selfIntroduction, clearButton
        // holds circle1, and attachmentPreview holds circle2.
        super(bindingComponent, root_, localFieldCount);
        this.attachmentButton = backButton;
        this.categoryText = sendButton;
        this.messageInput = nickName;
        this.titleInput = selfIntroduction;
        this.clearButton = circle1;
        // The title argument is stored as attachmentLabel.
        this.attachmentLabel = title;
        this.attachmentPreview = circle2;
    }

    /**
     * This is abstract, so each subclass decides whether a new view model sets a dirty bit and
     * requests a rebind.
     */
    public abstract void setViewModel(BbsPostFragment viewModel);

    public abstract void setActivity(MainActivity activity);

    // variables
    protected BbsPostFragment viewModel;

    protected MainActivity activity;

    public final ImageView attachmentButton;
    public final TextView categoryText;
    public final EditText messageInput;
    public final EditText titleInput;
    public final ImageView clearButton;
    public final TextView attachmentLabel;
    public final ImageView attachmentPreview;
}
