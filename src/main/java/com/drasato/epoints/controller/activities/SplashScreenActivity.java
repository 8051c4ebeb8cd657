/*
 * Loads startup data in the background the first time the window gains focus, stores it in
 * DataManager, then opens MainActivity and closes itself. One TaskExecutor runs the deals, about,
 * categories and cities tasks without a dialog. When the categories task finishes, one
 * merchants-by-category task per category is added to the same executor. Each merchant list is
 * appended to DataManager's list as progress arrives. When the executor reports it has finished,
 * finishSplash copies the other results across.
 */
package com.drasato.epoints.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.GetAboutTask;
import com.drasato.epoints.controller.tasks.GetCategoriesTask;
import com.drasato.epoints.controller.tasks.GetCitiesTask;
import com.drasato.epoints.controller.tasks.GetEdealsTask;
import com.drasato.epoints.controller.tasks.GetEoffersTask;
import com.drasato.epoints.controller.tasks.GetMerchantsbyCategoryTask;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Category;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.List;

public class SplashScreenActivity extends Activity implements TaskExecutorCallback {

    /**
     * A single Card instance is given to every task built here and is then stored in DataManager
     * by finishSplash.
     */
    Card card = new Card();
    ProgressBar progressBar1;

    GetCategoriesTask getCategoriesTask;
    GetAboutTask getAboutTask;
    GetCitiesTask getCitiesTask;
    GetEdealsTask getEdealsTask;
    GetEoffersTask getEoffersTask;

    /**
     * Makes the load start only on the first focus change; later focus changes, such as returning
     * from a dialog, do not restart it.
     */
    boolean firstTimeRunUpdateTasks = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        MyApp.getApp().setCurrentActivity(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (firstTimeRunUpdateTasks) {
            firstTimeRunUpdateTasks = false;
            runUpdateTasks();
        }
    }

    @Override
    public void onExecutorFinished() {
        finishSplash();
    }

    @Override
    public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
        // Each merchant result adds its list to DataManager's merchant list, which runUpdateTasks
        // cleared first, so the lists from all categories build up into one.
        if (result.getOwner() instanceof GetMerchantsbyCategoryTask) {
            GetMerchantsbyCategoryTask getMerchantsbyCategoryTask = (GetMerchantsbyCategoryTask) result.getOwner();
            List<Merchant> merchants = getMerchantsbyCategoryTask.getMerchants();
            for (Merchant merchant : merchants) {
                DataManager.getInstance().getMerchants().add(merchant);
            }
        }

    }

    @Override
    public void onExecutorError(TaskResult result) {

    }

    private void runUpdateTasks() {

        // Cleared before loading so merchants from an earlier run do not stay mixed in.
        DataManager.getInstance().getMerchants().clear();

        getCategoriesTask = new GetCategoriesTask(card);
        getAboutTask = new GetAboutTask(card);
        getEdealsTask = new GetEdealsTask(card);
        getEoffersTask = new GetEoffersTask(card);
        getCitiesTask = new GetCitiesTask(card, -1);

        TaskExecutor taskExecutor = new TaskExecutor(this, this);
        taskExecutor.addTask(getEdealsTask);
        taskExecutor.addTask(getAboutTask);
        taskExecutor.addTask(getCategoriesTask);
        taskExecutor.addTask(getCitiesTask);

        taskExecutor.setShowDialog(false);

        taskExecutor.execute();
    }

    /**
     * Reads each result from the task fields set in runUpdateTasks, so it relies on that method
     * having run first; it is reached through onExecutorFinished.
     */
    private void finishSplash() {
        // hand the loaded data over to the data manager
        DataManager.getInstance().setCard(card);

        DataManager.getInstance().setDBCategories(getCategoriesTask.getCategories());
        DataManager.getInstance().setDeals(getEdealsTask.getDeals());
        DataManager.getInstance().setContentHtml(getAboutTask.getContent());
        DataManager.getInstance().setCities(getCitiesTask.getCities());

        // open the main screen and close the splash activity
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

        finish();
    }

    @Override
    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {
        // When the categories arrive, one merchant task per category is queued on the executor
        // that reported them. For example, 3 categories add 3 tasks, and each result is collected
        // in onExecutorProgress.
        if (result.getOwner() instanceof GetCategoriesTask) {
            List<Category> categories = getCategoriesTask.getCategories();
            for (Category category : categories) {
                GetMerchantsbyCategoryTask getMerchantsbyCategoryTask = new GetMerchantsbyCategoryTask(card,
                        category.getCategoryId());
                getMerchantsbyCategoryTask.setCashable(false);
                taskExecutor.addTask(getMerchantsbyCategoryTask);
            }
        }

    }

    @Override
    protected void onResume() {
        // Registers as the current activity on each resume, matching the registration in onCreate;
        // onDestroy clears it.
        MyApp.getApp().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApp.getApp().clearReferences(this);
        super.onDestroy();
    }
}
