/*
 * newInstance stores the expected PIN in the fragment arguments, and each press of OK compares the
 * typed text with it by exact string equality. Each press makes exactly one of the three listener
 * calls, and an empty field gives OnPutPinCode without changing anything.
 */
package com.fenvozo.livestore.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvozo.livestore.R;

// Asks for the parental PIN; a correct entry closes the dialog, a wrong one clears the field.
public class LockDlgFragment extends DialogFragment {
    private OnPinEventListener listener;

    public interface OnPinEventListener {
        void OnPinCorrect();

        void OnPinIncorrect();

        void OnPutPinCode();
    }

    public static LockDlgFragment newInstance(String pin) {
        LockDlgFragment fragment = new LockDlgFragment();
        Bundle args = new Bundle();
        // Fragment arguments are restored when the system recreates the fragment, so the PIN is
        // still there after, for example, a rotation.
        args.putString("pin", pin);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPinEventListener(OnPinEventListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_lock, container, false);
        EditText et_pin = view.findViewById(R.id.et_pin);
        view.findViewById(R.id.btn_ok).setOnClickListener(button -> {
            String entered = et_pin.getText().toString();
            if (entered.isEmpty()) {
                listener.OnPutPinCode();
            } else if (entered.equals(requireArguments().getString("pin"))) {
                // Dismisses before calling OnPinCorrect, so the listener can open what comes next
                // after the dialog goes.
                dismiss();
                listener.OnPinCorrect();
            } else {
                // Clears the field so the next try starts empty.
                et_pin.setText("");
                listener.OnPinIncorrect();
            }
        });
        return view;
    }
}
