// Stand-in for the support library's AlertDialog and its builder: builds a framework AlertDialog.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class b_2 extends AlertDialog {
    b_2(Context context) {
        super(context);
    }

    public static class a_2 {
        // The dialog's parameters
        public final Params a;

        public a_2(Context context) {
            a = new Params(context);
        }

        public a_2 a(CharSequence message) {
            a.message = message;
            return this;
        }

        public a_2 a(DialogInterface.OnClickListener positive) {
            a.j = positive;
            return this;
        }

        public a_2 b(DialogInterface.OnClickListener negative) {
            a.l = negative;
            return this;
        }

        public b_2 a() {
            b_2 dialog = new b_2(a.context);
            dialog.setMessage(a.message);
            if (a.c != 0) {
                dialog.setIcon(a.c);
            }
            if (a.i != null || a.j != null) {
                dialog.setButton(BUTTON_POSITIVE, a.i != null ? a.i : "OK", a.j);
            }
            if (a.k != null || a.l != null) {
                dialog.setButton(BUTTON_NEGATIVE, a.k != null ? a.k : "Cancel", a.l);
            }
            dialog.setCancelable(a.o);
            if (a.w != null) {
                dialog.setView(a.w);
            } else if (a.v != 0) {
                dialog.setView(LayoutInflater.from(a.context).inflate(a.v, null));
            }
            return dialog;
        }

        public b_2 b() {
            b_2 dialog = a();
            dialog.show();
            return dialog;
        }
    }

    public static final class Params {
        final Context context;
        CharSequence message;
        // Icon id
        public int c;
        // Positive text and listener
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        // Negative text and listener
        public CharSequence k;
        public DialogInterface.OnClickListener l;
        // Cancelable
        public boolean o = true;
        // View layout id, view, view spacing
        public int v;
        public View w;
        public boolean B;

        Params(Context context) {
            this.context = context;
        }
    }
}
