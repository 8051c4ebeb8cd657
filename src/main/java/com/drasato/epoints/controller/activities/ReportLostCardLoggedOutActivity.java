/*
 * Lets a logged-out user report a lost card by card number, phone number or both. A tap validates
 * the inputs, then runs ReportLostCardLoggedOutCardholderTask with DataManager's card through a
 * TaskExecutor. The result arrives in onExecutorProgress: success shows a dialog whose OK closes
 * the screen, and failure shows the description as a message. Executor errors are shown under the
 * app error title.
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

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.ReportLostCardLoggedOutCardholderTask;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import utils.MessageUtils;

/**
 * Receives the report task's outcome as its TaskExecutor callback.
 */
public class ReportLostCardLoggedOutActivity extends Activity implements TaskExecutorCallback {

    private EditText vCardNumber;
    private EditText vPhoneNumber;
    private Button vReportLostCard;
    private ImageButton btnBack;

    private ReportLostCardLoggedOutCardholderTask reportLostCardLoggedOutCardholderTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_lost_card_logged_out);

        // Views must be found before listeners are attached to them.
        initializeViews();
        setViewsEvents();
    }

    private void initializeViews() {
        vCardNumber = (EditText) findViewById(R.id.report_out_card_number);
        vPhoneNumber = (EditText) findViewById(R.id.report_out_phone_number);
        vReportLostCard = (Button) findViewById(R.id.report_out_report_lost_card);
        btnBack = (ImageButton) findViewById(R.id.btn_list);
    }

    private void setViewsEvents() {
        vReportLostCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String cardNumber = vCardNumber.getEditableText().toString();
                String phoneNumber = vPhoneNumber.getEditableText().toString();

                // At least one of the two fields must be filled. A given card number must match
                // cardholder_id_length exactly, and a given phone number must not exceed
                // mobile_no_length. With a limit of 10, an 11-digit phone is rejected and a
                // 9-digit one passes.
                if (cardNumber.length() == 0 && phoneNumber.length() == 0) {
                    MessageUtils.showMessage(ReportLostCardLoggedOutActivity.this
                            , ""
                            , getResources()
                            .getString(R.string.enter_card_number));
                } else if (cardNumber.length() != 0 && cardNumber.length() != getResources().
                        getInteger(R.integer.cardholder_id_length)) {
                    MessageUtils.showMessage(ReportLostCardLoggedOutActivity.this
                            , ""
                            , getResources()
                            .getString(R.string.report_out_card_number_length_should_be_x));

                } else if (phoneNumber.length() != 0
                        && phoneNumber.length() > getResources().
                        getInteger(R.integer.mobile_no_length)) {
                    MessageUtils.showMessage(ReportLostCardLoggedOutActivity.this
                            , ""
                            , getResources().
                                    getString(R.string.
                                            report_out_mobile_no_length_should_not_more_than_x)
                                    + " " + getResources().
                                    getInteger(R.integer.mobile_no_length));
                } else {

                    // Both strings are passed even when one of them is empty.
                    reportLostCardLoggedOutCardholderTask =
                            new ReportLostCardLoggedOutCardholderTask(DataManager.getInstance().getCard(), cardNumber, phoneNumber);

                    TaskExecutor taskExecutor = new TaskExecutor(ReportLostCardLoggedOutActivity.this, ReportLostCardLoggedOutActivity.this);
                    taskExecutor.addTask(reportLostCardLoggedOutCardholderTask);
                    taskExecutor.execute();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportLostCardLoggedOutActivity.this.finish();
            }
        });
    }

    @Override
    public void onTaskFinished(TaskExecutor executor, TaskResult result) {

    }

    @Override
    public void onExecutorFinished() {

    }

    /**
     * Handles every result without checking which task produced it, and shows failures as well as
     * successes.
     */
    @Override
    public void onExecutorProgress(TaskExecutor executor, TaskResult result) {
        if (result.isResult()) {
            new AlertDialog.Builder(ReportLostCardLoggedOutActivity.this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(result.getErrorDesc())
                    .setPositiveButton(R.string.quit_button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    finish();
                                }
                            })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {

                            // Returning false leaves key presses to the dialog's default handling.
                            return false;
                        }
                    }).show();
        } else {
            MessageUtils.showMessage(ReportLostCardLoggedOutActivity.this
                    , ""
                    , result.getErrorDesc());
        }
    }

    @Override
    public void onExecutorError(TaskResult result) {
        // Used when the executor itself fails rather than returning a result.
        MessageUtils.showMessage(ReportLostCardLoggedOutActivity.this
                , getResources().getString(R.string.error_app)
                , result.getErrorDesc());
    }

    @Override
    protected void onResume() {
        // Registers this screen as the app's current activity before resuming; onDestroy removes
        // it again.
        MyApp.getApp().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApp.getApp().clearReferences(this);
        super.onDestroy();
    }

}
