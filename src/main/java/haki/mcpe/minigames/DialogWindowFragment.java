/*
 * Shows a two-button alert dialog whose message, title, button labels and caller-chosen tag come
 * from initialise, and reports the user's choice to the hosting activity. onAttach casts the
 * activity to the nested listener interface, so the host must implement it. Each button calls the
 * listener with the tag and then stores the choice for getResult. onSaveInstanceState writes the
 * five values into the bundle, and onCreateDialog reads them back whenever savedInstanceState is
 * non-null. initialise must therefore be called before the dialog is first shown.
 */
package haki.mcpe.minigames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogWindowFragment extends DialogFragment {
    private String title;
    private String message;
    /**
     * Passed back on every click so one host can tell several dialogs apart; the two-argument
     * initialise sets it to "undefined".
     */
    private String whois;
    /**
     * Default labels, kept unless the five-argument initialise replaces them; they are saved with
     * the state, so a recreated dialog keeps custom labels.
     */
    private int idOk = R.string.ok;
    private int idCancel = R.string.cancel;
    /**
     * Holds false until a button is pressed, then holds the last button's choice.
     */
    private boolean result;

    DialogWindowFragmentListener mListener;
    public interface DialogWindowFragmentListener {

        void onDialogPositiveClick(DialogFragment dialog, String whois);
        void onDialogNegativeClick(DialogFragment dialog, String whois);

    }

    void DialogWindowFragment() {
        result = false;
    }

    /**
     * Sets only the texts and tag, so the button labels stay at whatever idOk and idCancel already
     * hold.
     */
    public void initialise(String message, String title) {
        this.whois = "undefined";
        this.title = title;
        this.message = message;
    }

    public void initialise(String message, String title, String whois) {
        this.whois = whois;
        this.title = title;
        this.message = message;
    }

    public void initialise(String message, String title, String whois, int idOk, int idCancel) {
        this.whois = whois;
        this.title = title;
        this.message = message;
        this.idOk = idOk;
        this.idCancel = idCancel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The system makes the fragment anew after a rotation, without initialise.
        if (savedInstanceState != null)
            initialise(savedInstanceState.getString("message"), savedInstanceState.getString("title"),
                    savedInstanceState.getString("whois"), savedInstanceState.getInt("idOk"),
                    savedInstanceState.getInt("idCancel"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(message)
                .setTitle(title)
                .setIcon(R.drawable.ic_star_black_24dp)
                .setPositiveButton(idOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener runs before setResult, so a listener that calls getResult
                        // still sees the value from before this click.
                        mListener.onDialogPositiveClick(DialogWindowFragment.this, whois);
                        setResult(true);
                    }
                });
        builder.setNegativeButton(idCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mListener.onDialogNegativeClick(DialogWindowFragment.this, whois);
                setResult(false);
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
        outState.putString("title", title);
        outState.putString("whois", whois);
        outState.putInt("idOk", idOk);
        outState.putInt("idCancel", idCancel);
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DialogWindowFragmentListener) activity;
        } catch (ClassCastException e) {
            // The cast fails here, at attach time, for a host without the interface, instead of on
            // the first click; the message names the activity.
            throw new ClassCastException(activity.toString()
                    + " must implement DialogWindowFragmentListener");
        }
    }
}
