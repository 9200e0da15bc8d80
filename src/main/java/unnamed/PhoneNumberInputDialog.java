package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.malwarebytes.antiscam.common.dialog.DialogButtonListener;
import com.malwarebytes.antiscam.common.dialog.PhoneNumberDialog;
import com.malwarebytes.antiscam.common.dialog.PhoneNumberDialogType;
import com.malwarebytes.antiscam.common.view.PhoneEditText;

/**
 * Asks for a single phone number. The caller's listener decides whether a button click leads to
 * dismiss().
 */
public class PhoneNumberInputDialog extends DialogFragment implements PhoneNumberDialog {
    private TextInputLayout inputLayout;
    private PhoneEditText phoneEditText;
    private String message;
    private String title;
    private String phoneNumber;
    private DialogButtonListener listener;

    /**
     * The number prefills the field. Its emptiness also picks the positive button label.
     */
    public static PhoneNumberInputDialog newInstance(String number, String message, String title, DialogButtonListener listener) {
        PhoneNumberInputDialog phoneNumberInputDialog = new PhoneNumberInputDialog();
        phoneNumberInputDialog.setPhoneNumber(number);
        phoneNumberInputDialog.setMessage(message);
        phoneNumberInputDialog.setTitle(title);
        phoneNumberInputDialog.setListener(listener);
        phoneNumberInputDialog.setCancelable(false);
        return phoneNumberInputDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.getActivity(), this.getTheme());

        View dialogView = LayoutInflater.from(this.getActivity()).inflate(
                R.layout.dialog_content_phone_input, null, false);
        this.phoneEditText = dialogView.findViewById(R.id.etPhone);
        this.inputLayout = dialogView.findViewById(R.id.inputLayoutNumber);

        phoneEditText.setText(phoneNumber);

        phoneEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        ((TextView) dialogView.findViewById(R.id.message_txt)).setText(this.message);

        builder.setCancelable(false);
        builder.setTitle(this.title);
        builder.setView(dialogView);

        // An empty number shows the add label; otherwise the save label is shown.
        int buttonTitle = TextChecks.isEmpty(phoneNumber) ? R.string.add_title : R.string.save_title;
        // Both buttons get null listeners here. onStart() replaces them with onPositiveClick and
        // onNegativeClick, so every click goes through the listener check.
        builder.setPositiveButton(buttonTitle, null);
        builder.setNegativeButton(R.string.cancel_title, null);

        return builder.create();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME Done action and a hardware Enter key both click the positive button, so a
        // keyboard submit takes the same path as a tap.
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        Button yesButton = ((AlertDialog) this.getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE);
        Button noButton = ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);

        //noinspection deprecation
        yesButton.setTextAppearance(this.getActivity(), R.style.TextButtonGreen);
        yesButton.setOnClickListener(this::onPositiveClick);

        noButton.setText(R.string.cancel_title);
        //noinspection deprecation
        noButton.setTextAppearance(this.getActivity(), R.style.TextButtonRed);
        noButton.setOnClickListener(this::onNegativeClick);

        if (this.getDialog().getWindow() != null) {
            // The keyboard mode is only set when the dialog has a window.
            this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Places the cursor after the prefilled number.
        phoneEditText.setSelectionOrEnd(PhoneEditText.END_POSITION);
    }

    private void onPositiveClick(View v) {
        // With no listener, dismiss() always runs. Otherwise dismiss() runs only when the listener returns
        // true. The number is passed trimmed and the code is always null for BASIC.
        if (this.listener == null ||
                this.listener.onDialogButtonClicked(
                    this,
                    PhoneNumberDialogType.BASIC,
                    DialogInterface.BUTTON_POSITIVE,
                    this.phoneEditText.getText().toString().trim(),
                    null)) {
            this.dismiss();
        }
    }

    private void onNegativeClick(View v) {
        if (this.listener == null ||
                this.listener.onDialogButtonClicked(
                        this,
                        PhoneNumberDialogType.BASIC,
                        DialogInterface.BUTTON_NEGATIVE,
                        this.phoneEditText.getText().toString().trim(),
                        null)) {
            this.dismiss();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The type is ignored: the message always goes to the single number field. A null message
     * clears the error.
     */
    @Override
    public void setFieldError(String message, int type) {
        this.inputLayout.setError(message);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}
