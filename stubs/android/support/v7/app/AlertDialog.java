// Stand-in for the support library's AlertDialog and its builder: builds a framework AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        // The dialog's parameters
        public final AlertParams P;

        public Builder(Context context) {
            P = new AlertParams(context);
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        // A button with no text of its own reads OK
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            P.mPositiveButtonListener = listener;
            return this;
        }

        // A button with no text of its own reads Cancel
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Applies only the message, icon, two buttons, cancelable flag and view, and never reads
         * `mViewSpacingSpecified`. The support library's `create` also sets title, list items, a
         * neutral button and touch-outside cancelling.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(P.mContext);
            dialog.setMessage(P.mMessage);
            if (P.mIconId != 0) {
                dialog.setIcon(P.mIconId);
            }
            if (P.mPositiveButtonText != null || P.mPositiveButtonListener != null) {
                dialog.setButton(BUTTON_POSITIVE, P.mPositiveButtonText != null ? P.mPositiveButtonText : "OK", P.mPositiveButtonListener);
            }
            if (P.mNegativeButtonText != null || P.mNegativeButtonListener != null) {
                dialog.setButton(BUTTON_NEGATIVE, P.mNegativeButtonText != null ? P.mNegativeButtonText : "Cancel", P.mNegativeButtonListener);
            }
            dialog.setCancelable(P.mCancelable);
            if (P.mView != null) {
                dialog.setView(P.mView);
            } else if (P.mViewLayoutResId != 0) {
                dialog.setView(LayoutInflater.from(P.mContext).inflate(P.mViewLayoutResId, null));
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    public static final class AlertParams {
        final Context mContext;
        CharSequence mMessage;
        public int mIconId;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public boolean mCancelable = true;
        public int mViewLayoutResId;
        public View mView;
        public boolean mViewSpacingSpecified;

        AlertParams(Context context) {
            this.mContext = context;
        }
    }
}
