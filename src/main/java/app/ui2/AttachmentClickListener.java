/*
 * Handles the two cover-art controls of the station editor, picking behaviour by the action code
 * fixed at construction. Action 0 opens the image picker through the editor's launcher. Every
 * other code drops the chosen cover and resets the cover input and its preview views.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

public final class AttachmentClickListener implements View.OnClickListener {
    public final int action;
    public final StationEditDialogFragment editor;

    public AttachmentClickListener(StationEditDialogFragment editor, int action) {
        this.action = action;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The MIME filter limits the picker to images. The chosen image comes back through
                // the launcher's result callback, not through this listener.
                this.editor.pickerLauncher.launch("image/*");
                return;
            default: {
                StationEditDialogFragment editor = this.editor;
                // Each view may be null, so each one is checked.
                editor.selectedCoverUri = null;
                TextView textView = editor.coverArtInput;
                if (textView != null) {
                    textView.setText("");
                }
                View coverCard = editor.coverPreviewCard;
                if (coverCard != null) {
                    coverCard.setVisibility(View.GONE);
                }
                View clearButton = editor.coverClearButton;
                if (clearButton != null) {
                    clearButton.setVisibility(View.GONE);
                }
                return;
            }
        }
    }
}
