/*
 * Sign-in screen with username and password fields and links to account setup and password reset.
 * attemptSignIn checks both fields, shows a modal progress dialog and sends "login". LoginHandler
 * later dismisses that dialog and reads both fields again to store the credentials, which is why
 * those three fields are package-visible. The reset link opens a dialog whose Send button is
 * handled by ForgotPasswordClickListener.
 */
package com.ixberen.caller.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberen.caller.R;
import com.ixberen.caller.api.JsonRpcTask;

import java.util.HashMap;

public class SignInFragment extends BaseFragment implements View.OnClickListener {
    private Button signInButton;
    private TextView forgotPasswordLink;
    private TextView createAccountLink;
    /**
     * Read again by LoginHandler after a successful reply to store the username.
     */
    EditText usernameInput;
    EditText passwordInput;
    /**
     * Created on each attempt and dismissed by LoginHandler; it is null until the first attempt.
     */
    ProgressDialog progressDialog;

    @Override
    public String getTitle() {
        return "App Caller Sign In";
    }

    private void attemptSignIn() {
        // Only a zero length blocks the request, so a username of spaces passes, unlike the
        // trimmed name check in SetupFragment.
        if (usernameInput.getText().length() == 0)
            Toast.makeText(getMainActivity(), "Username is empty", Toast.LENGTH_SHORT).show();
        else if (passwordInput.getText().length() == 0)
            Toast.makeText(getMainActivity(), "Password is empty", Toast.LENGTH_SHORT).show();
        else{
            // The true argument makes the progress indicator indeterminate, since the login call
            // reports no progress.
            progressDialog = ProgressDialog.show(getMainActivity(), "", "Signing in...", true);
            progressDialog.show();
            HashMap params = new HashMap();
            params.put("username", usernameInput.getText().toString());
            params.put("password", passwordInput.getText().toString());
            new JsonRpcTask(params, new LoginHandler(this)).execute("login");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(signInButton)) {
            attemptSignIn();
        }else if (v.equals(createAccountLink)) {
            // A new SetupFragment replaces this screen, and SetupFragment's sign-in link switches
            // back the same way.
            getMainActivity().switchFragment(new SetupFragment());
        }else if (v.equals(forgotPasswordLink)) {
            // This EditText goes to the listener, so its text is read when Send is pressed.
            final EditText input = new EditText(getMainActivity());
            input.setHint("Enter email");
            new AlertDialog.Builder(getMainActivity())
                    .setTitle("Reset Password")
                    .setView(input)
                    .setPositiveButton("Send", new ForgotPasswordClickListener(this, input))
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);

        usernameInput = (EditText) view.findViewById(R.id.username);
        passwordInput = (EditText) view.findViewById(R.id.password);
        signInButton = (Button) view.findViewById(R.id.signInBtn);
        forgotPasswordLink = (TextView) view.findViewById(R.id.forgotPassword);
        createAccountLink = (TextView) view.findViewById(R.id.createAcount);
        signInButton.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        createAccountLink.setOnClickListener(this);

        return view;
    }
}
