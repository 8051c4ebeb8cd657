/*
 * Lets the user either register an existing 16-digit card number or request a new card from a
 * merchant, depending on an int flag from the launching intent. Flag 1 shows both choices, 2 only
 * the physical card section and 3 only the virtual one. Each action builds one task, hands it to a
 * new TaskExecutor with this activity as the callback, and the result comes back through
 * onExecutorProgress. On success that method sets resultCode and calls finishMe, so the caller
 * receives 1. The extras must be read before initializeViews because the section visibility
 * depends on the flag.
 */
package com.drasato.epoints.controller.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.AddCardTask;
import com.drasato.epoints.controller.tasks.RequestNewCardTask;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import utils.MessageUtils;

public class RequestCardActivity extends Activity implements TaskExecutorCallback, View.OnClickListener {

    /**
     * Intent extra keys read in onCreate: ADD_CARD_FLAG picks which sections initializeViews
     * shows, and MERCHANT_ID is sent with a new card request.
     */
    public static String ADD_CARD_FLAG = "AddCardFlag";
    public static String MERCHANT_ID = "MerchantID";

    /**
     * Passed to setResult by finishMe after either task succeeds.
     */
    public final static int RESPONSE_NEW_CARD_SUCCEEDED = 1;

    private EditText vCardNumber;
    private Button vAddTheCard;
    private int addCardFlag;
    private int merchantID;
    private LinearLayout vPhysicalOrVirtual;
    private LinearLayout vPhysicalCard;
    private LinearLayout vVirtualCard;

    /**
     * Returned to the caller by finishMe; it stays 0 unless a task result succeeds.
     */
    int resultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_new_card);

        initTitleBar();

        // If the activity starts without extras, getExtras returns null and the catch leaves both
        // fields at 0. A missing key also reads as 0, so initializeViews then matches no case and
        // keeps the layout's own visibility.
        Bundle extras = getIntent().getExtras();
        try {
            addCardFlag = extras.getInt(ADD_CARD_FLAG);
            merchantID = extras.getInt(MERCHANT_ID);
        } catch (Exception e) {
        }

        resultCode = 0;

        // Must run after the extras are read, since the visible sections depend on addCardFlag.
        initializeViews();
        setViewsEvents();
    }

    /**
     * Both title buttons report to this activity's onClick, where only btn_list acts; a
     * btn_compose click falls to the default case and does nothing.
     */
    private void initTitleBar() {

        ImageButton btList = (ImageButton) findViewById(R.id.btn_list);
        ImageButton btCompose = (ImageButton) findViewById(R.id.btn_compose);

        btList.setOnClickListener(this);
        btCompose.setOnClickListener(this);

    }

    private void initializeViews() {
        vCardNumber = (EditText) findViewById(R.id.request_new_card_card_number);
        vAddTheCard = (Button) findViewById(R.id.request_new_card_add_the_card);

        vPhysicalOrVirtual = (LinearLayout) findViewById(R.id.request_virtual_or_physical_card);
        vPhysicalCard = (LinearLayout) findViewById(R.id.request_new_physical_card);
        vVirtualCard = (LinearLayout) findViewById(R.id.request_new_virtual_card);

        // Example: flag 2 hides the chooser and the virtual section and leaves only the physical
        // card section visible.
        switch (addCardFlag) {
            case 1:
                vPhysicalOrVirtual.setVisibility(View.VISIBLE);
                vPhysicalCard.setVisibility(View.VISIBLE);
                vVirtualCard.setVisibility(View.VISIBLE);
                break;
            case 2:
                vPhysicalOrVirtual.setVisibility(View.GONE);
                vPhysicalCard.setVisibility(View.VISIBLE);
                vVirtualCard.setVisibility(View.GONE);
                break;
            case 3:
                vPhysicalOrVirtual.setVisibility(View.GONE);
                vPhysicalCard.setVisibility(View.GONE);
                vVirtualCard.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    private boolean isError = false;

    /**
     * The add button validates the typed number and then runs AddCardTask, while a tap on the
     * virtual card section asks for confirmation before anything is sent.
     */
    private void setViewsEvents() {
        vAddTheCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNumber = vCardNumber.getEditableText().toString();
                // Only the length is checked, not whether the characters are digits. Empty input
                // shows the required message, and any other length than 16, for example 15, shows
                // the length message.
                if (vCardNumber.length() == 0) {
                    // card number is required!
                    MessageUtils.showMessage(RequestCardActivity.this, "",
                            getResources().getString(R.string.manage_cards_card_number_empty));
                } else if (vCardNumber.length() != 16) {
                    // card number must have 16 digits
                    MessageUtils.showMessage(RequestCardActivity.this, "",
                            getResources().getString(R.string.manage_cards_card_number_length));
                } else {

                    isError = false;
                    // The task takes the current card from DataManager plus the typed number; its
                    // outcome arrives in onExecutorProgress.
                    AddCardTask addCardTask = new AddCardTask(DataManager.getInstance().getCard(), cardNumber);
                    TaskExecutor taskExecutor = new TaskExecutor(RequestCardActivity.this, RequestCardActivity.this);
                    taskExecutor.addTask(addCardTask);
                    taskExecutor.execute();

                }
            }
        });

        vVirtualCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isError = false;
                showRequestDialog();
            }
        });
    }

    /**
     * Only the positive button starts a RequestNewCardTask; cancel and key presses do nothing
     * more.
     */
    protected final void showRequestDialog() {
        new AlertDialog.Builder(RequestCardActivity.this).setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.manage_cards_request_new_card_confirmation_title)
                .setMessage(R.string.manage_cards_request_new_card_confirmation)
                .setPositiveButton(R.string.quit_button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // merchantID is sent as a decimal string, so 42 becomes "42"; the third
                        // argument is always the fixed string "0".
                        RequestNewCardTask requestNewCardTask = new RequestNewCardTask(DataManager
                                .getInstance().getCard(), "" + merchantID, "0");

                        TaskExecutor taskExecutor = new TaskExecutor(RequestCardActivity.this, RequestCardActivity.this);
                        taskExecutor.addTask(requestNewCardTask);
                        taskExecutor.execute();
                    }
                }).setNegativeButton(R.string.quit_button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // nothing to do
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Returning false leaves key handling, including back, to the dialog's
                        // default behaviour.
                        return false;
                    }
                }).show();
    }

    /**
     * Nothing runs when the executor ends; each result has already been handled in
     * onExecutorProgress.
     */
    @Override
    public void onExecutorFinished() {

    }

    @Override
    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {
    }

    /**
     * Task results are handled here, not in onTaskFinished, and both tasks follow the same rules.
     * A failed result shows its message and keeps the screen open. A successful result returns 1;
     * a non-empty description is shown first and OK closes the screen, while an empty one closes
     * it at once.
     */
    @Override
    public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
        if (result.getOwner() instanceof AddCardTask) {
            if (!result.isResult()) {
                MessageUtils.showMessage(RequestCardActivity.this, "", result.getErrorDesc());
            } else if (!result.getErrorDesc().equals("")) {
                resultCode = RESPONSE_NEW_CARD_SUCCEEDED;
                // resultCode is set before the dialog appears, so pressing OK and calling finishMe
                // returns 1.
                new AlertDialog.Builder(RequestCardActivity.this).setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name).setMessage(result.getErrorDesc())
                        .setPositiveButton(R.string.quit_button_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finishMe();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                return false;
                            }
                        }).show();
            } else {
                // Clears the typed number before closing on a silent success.
                vCardNumber.setText("");
                resultCode = RESPONSE_NEW_CARD_SUCCEEDED;
                finishMe();
            }

        } else if (result.getOwner() instanceof RequestNewCardTask) {
            if (!result.isResult()) {
                MessageUtils.showMessage(RequestCardActivity.this, "", result.getErrorDesc());
            } else if (!result.getErrorDesc().equals("")) {
                resultCode = RESPONSE_NEW_CARD_SUCCEEDED;
                new AlertDialog.Builder(RequestCardActivity.this).setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name).setMessage(result.getErrorDesc())
                        .setPositiveButton(R.string.quit_button_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finishMe();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                return false;
                            }
                        }).show();
            } else {
                resultCode = RESPONSE_NEW_CARD_SUCCEEDED;
                finishMe();
            }
        }

    }

    /**
     * Hands resultCode to setResult before closing, so the caller gets 1 after a success and 0
     * otherwise.
     */
    public void finishMe() {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onExecutorError(TaskResult result) {
        // Only records the flag; the user sees no message from this callback.
        isError = true;
    }

    @Override
    protected void onResume() {
        // Registers this activity with the app each time it comes to the foreground, and onDestroy
        // releases it through clearReferences.
        MyApp.getApp().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApp.getApp().clearReferences(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the list button closes the screen, and it does so without calling setResult.
        switch (v.getId()) {
            case R.id.btn_list:
                finish();
                break;

            default:
                break;
        }

    }

}
