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
 * Asks for a phone number and a verification code. Both are reported to the listener under
 * VERIFICATION.
 */
public class PhoneVerificationDialog extends DialogFragment implements PhoneNumberDialog {

    private TextInputLayout phoneInputLayout;
    private TextInputLayout codeInputLayout;
    private PhoneEditText phoneEditText;
    private PhoneEditText codeEditText;
    private String message;
    private String title;
    private DialogButtonListener listener;

    public static PhoneVerificationDialog newInstance(String message, String title, DialogButtonListener listener) {
        PhoneVerificationDialog phoneVerificationDialog = new PhoneVerificationDialog();
        phoneVerificationDialog.setMessage(message);
        phoneVerificationDialog.setTitle(title);
        phoneVerificationDialog.setListener(listener);
        phoneVerificationDialog.setCancelable(false);
        return phoneVerificationDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), getTheme());

        View dialogContent = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_content_phone_verification, null, false);
        this.phoneEditText = dialogContent.findViewById(R.id.etPhone);
        this.codeEditText = dialogContent.findViewById(R.id.etCode);
        this.phoneInputLayout = dialogContent.findViewById(R.id.inputLayoutNumber);
        this.codeInputLayout = dialogContent.findViewById(R.id.inputLayoutVerification);

        phoneEditText.setOnEditorActionListener((v, actionId, event) -> onPhoneEditorAction(v, actionId, event));

        codeEditText.setOnEditorActionListener((v, actionId, event) -> onCodeEditorAction(v, actionId, event));

        ((TextView) dialogContent.findViewById(R.id.message_txt)).setText(this.message);

        setCancelable(false);
        builder.setTitle(title);
        builder.setView(dialogContent);
        // The positive label is always "add", since this dialog never prefills a number.
        builder.setPositiveButton(R.string.add_title, null);
        builder.setNegativeButton(R.string.cancel_title, null);

        // Gaining focus clears that field's error. An error set through setFieldError therefore
        // stays until the user returns to that field; losing focus leaves it in place.
        phoneEditText.setOnFocusChangeListener((v, hasFocus) -> clearPhoneError(dialogContent, v, hasFocus));

        codeEditText.setOnFocusChangeListener((v, hasFocus) -> clearCodeError(dialogContent, v, hasFocus));

        return builder.create();
    }

    /**
     * Next or Enter on the phone field only moves focus to the code field; it never submits.
     */
    private boolean onPhoneEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT ||
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            codeEditText.requestFocus();
        }

        return false;
    }

    /**
     * Done or Enter on the code field clicks the positive button, the same as a tap.
     */
    private boolean onCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * The layout is looked up by id inside the dialog content; the focused view argument is not
     * used.
     */
    private static void clearPhoneError(View v, View focusedView, boolean hasFocus) {
        if (hasFocus) {
            ((TextInputLayout) v.findViewById(R.id.inputLayoutNumber)).setError(null);
        }
    }

    private static void clearCodeError(View v, View focusedView, boolean hasFocus) {
        if (hasFocus) {
            ((TextInputLayout) v.findViewById(R.id.inputLayoutVerification)).setError(null);
        }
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

        // The keyboard mode is only set when the dialog has a window.
        if (this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // The phone field gets the initial focus, so the code field is reached through Next or a
        // tap.
        phoneEditText.requestFocus();

    }

    /**
     * Both fields are passed trimmed. With no listener, dismiss() always runs; otherwise it runs only
     * when the listener returns true.
     */
    private void onPositiveClick(View v) {
        if (this.listener == null ||
                this.listener.onDialogButtonClicked(
                        this,
                        PhoneNumberDialogType.VERIFICATION,
                        DialogInterface.BUTTON_POSITIVE,
                        this.phoneEditText.getText().toString().trim(),
                        this.codeEditText.getText().toString().trim())) {
            this.dismiss();
        }
    }

    private void onNegativeClick(View v) {
        if (this.listener == null ||
                this.listener.onDialogButtonClicked(
                        this,
                        PhoneNumberDialogType.VERIFICATION,
                        DialogInterface.BUTTON_NEGATIVE,
                        this.phoneEditText.getText().toString().trim(),
                        this.codeEditText.getText().toString().trim())) {
            this.dismiss();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setFieldError(String message, int type) {
        // Type 0 targets the phone field and type 1 the code field. Any other value does nothing,
        // and a null message clears the error.
        switch (type) {
            case 0:
                this.phoneInputLayout.setError(message);
                break;
            case 1:
                this.codeInputLayout.setError(message);
                break;
        }
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}
