/*
 * Account tab that shows the user's balance and sends payout requests to a WebMoney purse, a phone
 * account or a QIWI wallet. The balance lives in the static cachedBalance, shared by all
 * instances: loadBalance fetches it, setCachedBalance stores non-null replies and
 * updateBalanceViews draws it, while onResume fetches only when the cache is empty. payoutType
 * picks the visible input layout and the tab styling, and it is saved across recreation. A payout
 * goes from the cash-out button to showPayoutDialog, which checks the amount, then to
 * submitCashOut. submitCashOut runs validateInput on the chosen number and sends SET_BALANCE,
 * whose reply replaces the cache. Both number fields are shaped as the user types.
 */
package ru.velretix.presentation.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResponseCallback;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.BalanceMessage;
import ru.velretix.network.ActivityRequestTask;
import ru.velretix.presentation.ui.activity.BaseActivity;
import ru.velretix.presentation.ui.activity.PartnersActivity;
import ru.velretix.presentation.ui.activity.TabsActivity;
import ru.velretix.presentation.ui.activity.TransactionActivity;

public class AccountFragment extends PagedListFragment implements Reloadable {
    private Button exitButton, settingsButton, partnersButton, transactionButton;
    private Button wmrTabButton, phoneTabButton;

    private LinearLayout wmrLayout, phoneLayout;

    /**
     * 0 shows the phone layout and 1 the WMR layout. In submitCashOut, 2 means QIWI and any other
     * value other than 1 means phone. Saved under "type".
     */
    private int payoutType = 0;
    private TextView balanceText;
    private TextView balanceCurrencyText;

    private EditText wmrInput;
    private EditText phoneInput;

    /**
     * Static, so it outlives a recreated fragment. clearCachedBalance and reload set it to null.
     */
    private static BalanceMessage cachedBalance = null;

    public AccountFragment() {
        logTag = AccountFragment.class.getSimpleName();
    }

    /**
     * Returns the typed number, or null after showing a message dialog. Checks run in this order:
     * empty input gives emptyMsgId; no cached balance gives dialog 3; wrong length gives
     * messageId; a balance below 15 gives dialog 15. WMR must be exactly 13 characters, such as
     * "R" plus 12 characters. A phone number must be 12 or 13, such as "+" plus 11 or 12 digits.
     */
    private String validateInput(final TextView inputText, int emptyMsgId, int messageId) {
        String numberStr = inputText.getText().toString();
        TabsActivity activity = (TabsActivity) getActivity();

        if (TextUtils.isEmpty(numberStr)) {
            activity.showMessageDialog(emptyMsgId);
            return null;
        }

        if (cachedBalance == null) {
            activity.showMessageDialog(3);
            return null;
        }

        if (payoutType == 1) {
            if (numberStr.length() != 13) {
                activity.showMessageDialog(messageId);
                return null;
            }

            // The number is saved before the balance check, so it is kept even when the payout is
            // then refused for a low balance.
            activity.session.putString("wmr", numberStr);
        }
        else {
            int len = numberStr.length();
            if (len != 13 && len != 12) {
                activity.showMessageDialog(messageId);
                return null;
            }

            activity.session.putString("phone", numberStr);
        }

        // The check uses the whole cached balance, not the amount asked for: a balance of 14.50
        // blocks every payout. A balance string that is not a number throws NumberFormatException
        // here.
        float balanceValue = Float.parseFloat(cachedBalance.getBalance());
        if (balanceValue < 15.0f) {
            activity.showMessageDialog(15);
            return null;
        }

        return numberStr;
    }

    /**
     * The typed amount, or 0 while it is not a number yet, such as a lone "." or sign.
     */
    private static double parseAmount(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * After this, the next onResume with a ready session fetches the balance again.
     */
    public static void clearCachedBalance() {
        cachedBalance = null;
    }

    private void activateTab(Button button) {
        button.setBackgroundResource(R.drawable.btn_switch_active);
        button.setTextColor(getResources().getColor(R.color.tab_selected));
    }

    /**
     * A null reply is ignored, so the previous balance stays cached and on screen.
     */
    public static void setCachedBalance(BalanceMessage balance) {
        if (balance != null) {
            cachedBalance = balance;
        }
    }

    /**
     * balance is the amount typed in the payout dialog. The request sends the activity's user
     * info, the SET_BALANCE action and a BalanceMessage holding the method, the number and the
     * amount. A retry runs the whole method again, validation included, and not silently.
     */
    private void submitCashOut(boolean isSilent, final String balance) {
        String numberStr;
        int cashOutMethod;

        BalanceMessage balanceMessage = new BalanceMessage();
        if (payoutType == 1) {
            // The message ids are for empty and for malformed WMR input, and 18 and 19 are the
            // same pair for phone input.
            numberStr = validateInput(wmrInput, 7, 8);
            if (numberStr == null) {
                return;
            }

            balanceMessage.setCashOutMethod(BalanceMessage.WEB_MONEY);
            balanceMessage.setWmr(numberStr);

            ((BaseActivity) getActivity()).session.putString("wmr", numberStr);
        }
        else {
            numberStr = validateInput(phoneInput, 18, 19);
            if (numberStr == null) {
                return;
            }

            ((BaseActivity) getActivity()).session.putString("phone",
                    numberStr);
            balanceMessage.setPhone(numberStr);

            // Type 2 pays to QIWI, and 0 or any other value other than 1 pays to the phone
            // account. Both use the phone number.
            if (payoutType == 2) {
                cashOutMethod = BalanceMessage.QIWI;
            }
            else {
                cashOutMethod = BalanceMessage.PHONE;
            }

            balanceMessage.setCashOutMethod(cashOutMethod);
        }

        balanceMessage.setBalance(balance);

        Request request = new Request();
        ActionMessage actionMessage = new ActionMessage(ActionMessage.SET_BALANCE);

        request.addMessage(((BaseActivity) getActivity()).userInfo);
        request.addMessage(actionMessage);
        request.addMessage(balanceMessage);

        loadTask = new ActivityRequestTask((BaseActivity) getActivity(), request,
                new ResponseCallback() {
                    @Override
                    public void onRetry() {
                        submitCashOut(false, balance);
                    }

                    @Override
                    public void onResponse(RequestReader reader) {
                        // The reply's balance, shown with a success toast, replaces the cache and
                        // is redrawn.
                        BalanceMessage balance = ((BaseActivity) getActivity())
                                .requestWithToast(
                                reader,
                                BalanceMessage.class,
                                getString(R.string.cashe_out_success_msg));
                        AccountFragment.setCachedBalance(balance);
                        updateBalanceViews();
                    }
                });

        loadTask.setSilent(isSilent);
        loadTask.execute();

    }

    /**
     * Reverses activateTab by restoring the selector background and the color state list.
     */
    private void deactivateTab(Button button) {
        button.setBackgroundResource(R.drawable.btn_cashout_selector);
        button.setTextColor(getResources().getColorStateList(R.color.button_cashout_colors_selector));
    }

    /**
     * Does nothing while the fragment is detached, since the request needs the activity's
     * userInfo. A retry goes through refresh, which always loads non-silently.
     */
    private void loadBalance(boolean isSilent) {
        if (getActivity() == null) {
            return;
        }

        Request request = new Request();
        ActionMessage actionMessage = new ActionMessage(ActionMessage.GET_BALANCE);

        request.addMessage(((BaseActivity) getActivity()).userInfo);
        request.addMessage(actionMessage);

        loadTask = new ActivityRequestTask((BaseActivity) getActivity(), request,
                new ResponseCallback() {
                    @Override
                    public void onRetry() {
                        refresh(false);
                    }

                    @Override
                    public void onResponse(RequestReader reader) {
                        BalanceMessage balance = ((BaseActivity) getActivity())
                                .requestWithToast(
                                reader,
                                BalanceMessage.class,
                                null);
                        AccountFragment.setCachedBalance(balance);
                        updateBalanceViews();
                    }
                });

        loadTask.setSilent(isSilent);
        loadTask.execute();
    }

    /**
     * Only type 1 highlights the WMR tab, and every other value highlights the phone tab.
     */
    private void updateTabs() {
        if (payoutType == 1) {
            activateTab(wmrTabButton);
            deactivateTab(phoneTabButton);
        }
        else {
            deactivateTab(wmrTabButton);
            activateTab(phoneTabButton);
        }
    }

    /**
     * Values other than 0 and 1 leave both layouts as they are.
     */
    private void updateLayout() {
        if (payoutType == 0) {
            showPhoneLayout();
        }
        else if (payoutType == 1) {
            showWmrLayout();
        }
    }

    /**
     * isSilent is ignored, and the load always runs with silent set to false.
     */
    @Override
    public void refresh(boolean isSilent) {
        loadBalance(false);
    }

    public void onPageHidden() {
    }

    @Override
    public void loadNextPage() {
    }

    /**
     * Only clears the cache and sends no request. The balance is fetched at the next onResume.
     */
    @Override
    protected void reload() {
        cachedBalance = null;
    }

    /**
     * Returns when no balance is cached or the views have not yet been bound by onCreateView.
     */
    public void updateBalanceViews() {
        if (cachedBalance == null || balanceText == null || balanceCurrencyText == null) {
            return;
        }

        balanceText.setText(cachedBalance.getBalance());
        // The second view gets the text AppUtils.formatRubles builds from the same balance string.
        balanceCurrencyText.setText(AppUtils.formatRubles(getActivity(), cachedBalance.getBalance()));
    }

    /**
     * Besides the restore from saved state, this and showWmrLayout are the only places in this
     * class that set payoutType.
     */
    protected void showPhoneLayout() {
        wmrLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);

        payoutType = 0;

        updateTabs();
    }

    protected void showWmrLayout() {
        wmrLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);

        payoutType = 1;

        updateTabs();
    }

    /**
     * Does nothing when no balance is cached. The amount field starts at the full balance, and the
     * label shows the balance with its currency text.
     */
    protected void showPayoutDialog() {
        if (cachedBalance != null) {
            LayoutInflater inflater =
                    (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.payout_dialog_layout, null, false);
            final EditText payoutAmount = (EditText) dialogLayout.findViewById(R.id.payout_amount);

            MaterialDialog.Builder builder =
                    new MaterialDialog.Builder(getActivity());
            MaterialDialog dialog = builder.title(R.string.enter)
                    .customView(dialogLayout, true)
                    .positiveText(R.string.send_balance)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // An empty amount or one below 15 shows a message and sends nothing.
                            // For example, "14.99" and "." are rejected and "15" is sent.
                            String current = payoutAmount.getText().toString();

                            if (current.length() == 0) {
                                ((TabsActivity) getActivity()).showMessageDialog(10);
                            }
                            else if (parseAmount(current) < 15) {
                                ((TabsActivity) getActivity()).showMessageDialog(24);
                            }
                            else {
                                submitCashOut(false, current);
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }
                    })
                    .positiveColorRes(R.color.green_ok)
                    .negativeColorRes(R.color.gray_cancel)
                    .titleGravity(GravityEnum.CENTER)
                    .titleColorRes(R.color.black)
                    .contentColorRes(R.color.primary_text)
                    .dividerColorRes(R.color.divider)
                    .build();

            // Fetched after build so the text watcher can turn the send button on and off.
            final View positiveButton = dialog.getActionButton(DialogAction.POSITIVE);

            TextView maxAmount = (TextView) dialogLayout.findViewById(R.id.max_amount);

            payoutAmount.setText(cachedBalance.getBalance());
            maxAmount.setText(cachedBalance.getBalance() + " " + AppUtils
                    .formatRubles(getActivity(), cachedBalance.getBalance()));

            payoutAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The send button is enabled only when the trimmed text is not empty, so
                    // whitespace alone disables it.
                    if (s.toString().trim().length() > 0) {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An amount above the balance is reset to the full balance. For example, with
                    // a balance of "120.5", typing "200" makes the text "120.5". That setText runs
                    // this watcher again, but the amount then equals the balance, so it stops.
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        Double currentVal = Double.valueOf(cachedBalance.getBalance());
                        Double amount = parseAmount(s.toString());
                        if (amount > currentVal) {
                            payoutAmount.setText(cachedBalance.getBalance());
                        }
                    }
                }
            });
            // The setText above ran before the watcher was added, so the button's first state is
            // set here by hand.
            if (payoutAmount.getText().toString().trim().length() > 0) {
                positiveButton.setEnabled(true);
            }
            else {
                positiveButton.setEnabled(false);
            }
            dialog.show();
        }
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_activity, null);

        exitButton = (Button) view.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabsActivity) getActivity()).showLogoutDialog();
            }
        });

        settingsButton = (Button) view.findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabsActivity) getActivity()).openSettings();
            }
        });

        partnersButton = (Button) view.findViewById(R.id.btn_partners);
        partnersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PartnersActivity.class);
                startActivity(intent);
            }
        });

        transactionButton = (Button) view.findViewById(R.id.btn_transaction);
        transactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TransactionActivity.class);
                startActivity(intent);
            }
        });

        wmrTabButton = (Button) view.findViewById(R.id.btn_wmr);
        wmrTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWmrLayout();
            }
        });

        phoneTabButton = (Button) view.findViewById(R.id.btn_phone);
        phoneTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneLayout();
            }
        });

        wmrInput = (EditText) view.findViewById(R.id.wmr);
        phoneInput = (EditText) view.findViewById(R.id.phone_number);
        wmrLayout = (LinearLayout) view.findViewById(R.id.webmoney);
        phoneLayout = (LinearLayout) view.findViewById(R.id.phone);

        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        balanceCurrencyText = (TextView) view.findViewById(R.id.balance_cur);

        // Restores the numbers that validateInput saved in the session on an earlier payout.
        String wmrValue = ((BaseActivity) getActivity()).session
                .getStringValue("wmr");
        if (!TextUtils.isEmpty(wmrValue)) {
            wmrInput.setText(wmrValue);
        }

        String phoneValue = ((BaseActivity) getActivity()).session
                .getStringValue("phone");
        if (!TextUtils.isEmpty(phoneValue)) {
            phoneInput.setText(phoneValue);
        }

        Button btnCashout = (Button) view.findViewById(R.id.btn_cashout);
        btnCashout.setOnClickListener(new PayoutClickListener());

        Button btnFollowGroup = (Button) view.findViewById(R.id.btn_promo);
        btnFollowGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MaterialDialog.Builder builder =
                        new MaterialDialog.Builder(getActivity());
                MaterialDialog dialog = builder.cancelable(true)
                        .content(R.string.promo)
                        .positiveText(R.string.follow_group)
                        .negativeText(R.string.cancel)
                        .positiveColorRes(R.color.green_ok)
                        .negativeColorRes(R.color.gray_cancel)
                        .titleGravity(GravityEnum.CENTER)
                        .titleColorRes(R.color.black)
                        .contentColorRes(R.color.primary_text)
                        .dividerColorRes(R.color.divider)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The group page opens only if some activity can handle the view
                                // intent; otherwise the tap does nothing.
                                Intent groupIntent =
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://vk.com/example_group"));

                                if (getActivity().getPackageManager()
                                        .resolveActivity(groupIntent,
                                                PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    startActivity(groupIntent);
                                }
                            }
                        }).build();
                dialog.show();
            }
        });

        // Only digits and 'R' are accepted, and the field asks for a numeric decimal keyboard.
        wmrInput.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'R'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        });
        wmrInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps 'R' first in the field: clearing it leaves "R", and pasting "123" gives
                // "R123". The edit runs this watcher again, which then finds 'R' first and stops.
                if (editable.length() == 0) {
                    editable.append('R');
                }
                else if (editable.charAt(0) != 'R') {
                    editable.insert(0, "R");
                }
            }
        });

        phoneInput.setFilters(new InputFilter[]{ phoneInputFilter });

        updateLayout();
        return view;
    }

    /**
     * Builds the phone number as the user types: non-digits are dropped, and '+' is added before
     * the first digit typed into an empty field. For example, "79" typed into an empty field
     * becomes "+79", and "a1" added after "+7" keeps only "1".
     */
    private final InputFilter phoneInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            int dlen = dest.length();
            // Once the field holds 13 characters, such as "+" and 12 digits, new input is dropped.
            // Deletions still work, because their source is empty and "" is what they insert
            // anyway.
            if (dlen >= 13) {
                return "";
            }

            boolean plusExist = false;
            StringBuilder newSb = new StringBuilder();

            if (dlen > 0) {
                plusExist = dest.charAt(0) == '+';
            }

            // A leading '+' in the source is kept only if the field does not already start with
            // one. For "+7" into an empty field this adds '+', the loop then skips the second '+',
            // and the result is "+7".
            if (source.length() > 0 && source.charAt(0) == '+' && !plusExist) {
                newSb.append('+');
                plusExist = true;
            }

            for (int s = start; s < end; s++) {
                if (Character.isDigit(source.charAt(s))) {
                    // The first digit put into an empty field that has no '+' yet gets a '+' in
                    // front of it.
                    if (dlen == 0 && !plusExist) {
                        newSb.append('+');
                        plusExist = true;
                    }
                    newSb.append(source.charAt(s));
                }
                else if (source.charAt(s) == '+' && !plusExist && dlen == 0) {
                    newSb.append('+');
                }
            }
            return newSb.toString();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Runs only once the session is ready: with no cached balance it fetches one, otherwise it
        // just redraws.
        if (((BaseActivity) getActivity()).isSessionReady()) {
            if (cachedBalance == null) {
                refresh(false);
            }
            else {
                updateBalanceViews();
            }
        }

        // onCreateView already laid out type 0 before the saved state came back, so this call
        // shows the type that onViewStateRestored restored.
        updateLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onViewStateRestored reads this back, and onResume then applies it.
        outState.putInt("type", payoutType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("type")) {
                payoutType = savedInstanceState.getInt("type");
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Opens the payout dialog when the cash-out button is clicked.
     */
    private class PayoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showPayoutDialog();
        }
    }
}
