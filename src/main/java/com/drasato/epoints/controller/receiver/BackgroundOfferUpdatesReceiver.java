/*
 * On each broadcast, this receiver builds a Card from the stored card-holder id and token and
 * fetches offers through a TaskExecutor. When the fetch finishes, it raises the shared badge
 * counter to the number of offers flagged as new, but only if that number is larger than the
 * current count. The badgeManager field is set on every receive before the callback reads it. Any
 * exception thrown while building or starting the fetch is logged and dropped.
 */
package com.drasato.epoints.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.BadgeManager;
import com.drasato.epoints.controller.managers.UserPereferencesManager;
import com.drasato.epoints.controller.tasks.GetEoffersTask;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.List;

public class BackgroundOfferUpdatesReceiver extends BroadcastReceiver {

    public static final int BACKGROUND_REQUEST = 112233;

    private Context ctx;
    private BadgeManager badgeManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BackgroundService", "Received Background Event");

        // The anonymous callback reads this field later, so it has to be assigned before the
        // executor is started.
        badgeManager = BadgeManager.getInstance(context);

        // need to get the offers
		try {
			Card card = new Card();
            // UPDATE THE CARD INFO
            card.setCardHolderId(UserPereferencesManager.readString("Card_ID",""));
            // Both values default to an empty string when nothing has been stored under "Card_ID"
            // or "TOKEN".
            card.setToken(UserPereferencesManager.readString("TOKEN",""));
			Log.d("BackgroundService", "Card: " + card.getCardHolderId());
            GetEoffersTask getEoffersTask = new GetEoffersTask(card);
            // The executor is tied to whatever activity MyApp currently reports. Of the callback
            // methods, only onTaskFinished does any work.
            TaskExecutor taskExecutor = new TaskExecutor(MyApp.getApp().getCurrentActivity(), new TaskExecutorCallback() {

                @Override
                public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

                    // set our counter to the number of new offers we get back
                    // if that is more than the current counter
                    int temp_count = badgeManager.getCount();
                    // i counts the offers flagged as new. For example, with a badge of 3 and 5 new
                    // offers the badge becomes 5, while with a badge of 3 and 2 new offers it
                    // stays at 3.
                    int i =0;
                    List<Offer> offers = ((GetEoffersTask)result.getOwner()).getEoffers();
                    for (Offer offer : offers) {
                        // Only the exact string "1" counts as new.
                        if (offer.getOfferIsNew().equals("1")) i++;
                    }
                    if (i > temp_count) temp_count = i;

                    // if our count is less than that which we have now, leave it alone
                    badgeManager.setCount(temp_count);
                }

                @Override
                public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
                }

                @Override
                public void onExecutorError(TaskResult result) {
                }

                @Override
                public void onExecutorFinished() {
                }
            });
            // The task must be added before execute is called, or the executor has nothing to run.
            taskExecutor.addTask(getEoffersTask);
            taskExecutor.execute();

		}
		catch (Exception ce) {
			Log.d("BackgroundService","AlarmManager Exception: " + ce.getMessage());
			Log.e("EMP_APP","AlarmManager Exception: " + ce.getMessage());
		}

    }
}
