/*
 * Runs a two-tab feedback screen. The first tab takes a category from three radio buttons and free
 * text, and submits them. The second tab shows the user's earlier feedback, fetched from the
 * server each time that tab is selected. Both requests go through FeedbackTask, whose listeners
 * drive the loading indicator and either refresh the adapter or show a toast. An error message of
 * "timeout" sends the user to LoginActivity. The list in BrokeList is shared with the adapter, and
 * the static MyApplication.FEEDBACK_COUNT decides whether the badge image is shown. That count is
 * reset to 0 after a successful list load.
 */
package cm.hetao.anlubao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cm.hetao.anlubao.Constants;
import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;
import cm.hetao.anlubao.adapter.FeedBackListAdapter;
import cm.hetao.anlubao.entity.FeedbackInfo;

import com.lanravex.task.FeedbackTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;
import com.lanravex.util.FeedBack;
import com.lanravex.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * Created in setListeners and bound to BrokeList; mGetDataListener hands it each newly loaded
     * list.
     */
    private FeedBackListAdapter mAdapter;
    private RadioButton mrbSuggest = null;
    private RadioButton mrbDataError = null;
    private RadioButton mrbBug = null;
    private EditText metContent = null;
    private TextView mtxtSubmit = null;
    private ImageView sbtnFeedBackImg=null;
    /**
     * Category code sent with a submission: 1 suggestion, 2 data error, 3 bug. If no radio button
     * is checked it keeps its previous value, starting at 1.
     */
    private int type = 1;
    private TabWidget tabWidget = null;
    private TabHost tabHost = null;
    private ListView MlvAllBroke = null;
    private List<FeedbackInfo> BrokeList = new ArrayList<FeedbackInfo>();
    int mpageindex = 1;
    /**
     * True when Tools.checkNet returns a positive value; set in onCreate and again on every tab
     * change.
     */
    private boolean isnetwork = false;
    private int userid = 0;

    /**
     * Replaced with a new FeedbackInfo on every submit click.
     */
    FeedbackInfo feedbackinfo = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_food_back);
        setCaption("意见反馈");
        setStyle(STYLE_BACK);
        this.isnetwork = Tools.checkNet(this) > 0;
        userid = MyApplication.getCurrentUserId();
        // A user id of 0 means nobody is logged in, so LoginActivity is opened with extra "type" =
        // 1. Setup below still runs, so this screen is built behind it.
        if (userid == 0) {
            showToastText("您尚未登录，请登录后再进行相关操作");
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            this.openActivity(intent, LoginActivity.class);
        }
        // findViews must come before setListeners, which uses the list view and badge image that
        // findViews looks up.
        findViews();
        findtabViews();
        setListeners();
        // Runs the FeedBack helper's check on the badge image after setListeners has set that
        // image's initial visibility.
        new FeedBack(mContext, sbtnFeedBackImg).check();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes every touch the activity receives to the feedback list before the default
        // handling.
        MlvAllBroke.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void findViews() {
        mrbSuggest = (RadioButton) findViewById(R.id.rbSuggest);
        mrbDataError = (RadioButton) findViewById(R.id.rbDataError);
        mrbBug = (RadioButton) findViewById(R.id.rbBug);
        metContent = (EditText) findViewById(R.id.etContent);
        mtxtSubmit = (TextView) findViewById(R.id.txtSubmit);
        MlvAllBroke = (ListView) findViewById(R.id.lvallbroke);
        this.sbtnFeedBackImg =(ImageView) findViewById(R.id.btnFeedBackImgs);
        // Only the submit text gets OnItemClicked; its switch acts on the txtSubmit id alone.
        mtxtSubmit.setOnClickListener(new OnItemClicked());
    }

    private void setListeners() {
        MlvAllBroke.setFastScrollEnabled(true);
        mAdapter = new FeedBackListAdapter(mContext);
        // The adapter starts with the empty BrokeList; rows appear only after the second tab loads
        // data.
        mAdapter.setData(BrokeList);
        MlvAllBroke.setAdapter(mAdapter);
        // The badge is visible only for a positive count; zero or negative hides it without
        // keeping its space.
        if(MyApplication.FEEDBACK_COUNT>0){
            sbtnFeedBackImg.setVisibility(View.VISIBLE);
        }else{
            sbtnFeedBackImg.setVisibility(View.GONE);
        }
    }


    @SuppressLint("ResourceAsColor")
    private void findtabViews() {
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // setup() is needed before addTab when the TabHost is looked up by id rather than supplied
        // by a TabActivity.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("建议反馈")
                .setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("我的反馈")
                .setContent(R.id.tab2));
        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not trigger it and no list is fetched at startup.
        tabHost.setOnTabChangedListener(new onTabChangedListener());
        tabWidget = tabHost.getTabWidget();
        // The height of 40 dp is converted to pixels once and applied to every tab and its tab
        // view.
        int mheight = Tools.dip2px(mContext, 40);
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            tabWidget.getChildAt(i).getLayoutParams().height = mheight;
            View view = tabWidget.getChildTabViewAt(i);
            view.getLayoutParams().height = mheight;
            TextView tv = (TextView) view.findViewById(android.R.id.title);
            tv.setTextSize(18);
            // This black state list is then overridden by the branch below, which sets the real
            // colour.
            tv.setTextColor(getResources().getColorStateList(android.R.color.black));
            View v = tabWidget.getChildAt(i);
            // Tab 0 is selected initially, so it gets the selected look (header colour, white
            // text) that onTabChanged applies later.
            if (i == 0) {
                v.setBackgroundResource(R.color.bg_header);
                tv.setTextColor(getResources().getColor(R.color.white));
            } else {
                v.setBackgroundResource(R.color.white);
                tv.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    private void GetFeeDBackList() {
        // FEEDBACK_LIST fetches the user's feedback list with no params; FEEDBACK_SUBMMIT (in
        // submit) sends one entry.
        FeedbackTask task = new FeedbackTask(mContext, Constants.FEEDBACK_LIST);
        // The list request sends empty params, and its result is read back from the task in
        // mGetDataListener.
        task.setListener(mGetDataListener);
        TaskParams params = new TaskParams();
        task.execute(params);
    }

    private void submit(FeedbackInfo info) {
        FeedbackTask task = new FeedbackTask(mContext, Constants.FEEDBACK_SUBMMIT);
        task.setListener(mSubmitListener);
        TaskParams params = new TaskParams();
        // The whole FeedbackInfo is passed under the key "info"; the task reads it from there.
        params.put("info", info);
        task.execute(params);
    }


    private class OnItemClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txtSubmit:
                    feedbackinfo = new FeedbackInfo();
                    // Buttons are tested in this order and the first checked one wins; if none is
                    // checked, type is left unchanged.
                    if (mrbSuggest.isChecked()) {
                        type = 1;
                    } else if (mrbDataError.isChecked()) {
                        type = 2;
                    } else if (mrbBug.isChecked()) {
                        type = 3;
                    }
                    String content = metContent.getText().toString().trim();
                    // The text is trimmed first, so whitespace-only content is rejected too; break
                    // skips the submission.
                    if (content.equals("")) {
                        showToastText("反馈内容不能为空!");
                        break;
                    }
                    // The user id is read again from MyApplication at click time rather than taken
                    // from the field set in onCreate.
                    feedbackinfo.setUser_id(MyApplication.getCurrentUserId());
                    feedbackinfo.settypes(type);
                    feedbackinfo.setcontent(content);
                    submit(feedbackinfo);
                    break;
                default:
                    break;
            }
        }

    }

    protected TaskListener mGetDataListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            FeedbackTask myTask = (FeedbackTask) task;
            if (result == TaskResult.OK) {
                // A successful load counts as having seen the feedback, so the unread count is
                // cleared. The badge visibility is not changed here.
                MyApplication.FEEDBACK_COUNT = 0;
                // BrokeList is replaced by the task's list, so it must be handed to the adapter
                // again before notifying it.
                BrokeList = myTask.getData();
                mAdapter.setData(BrokeList);
                mAdapter.notifyDataSetChanged();
            } else {
                // An error message of exactly "timeout" means the login has expired, so the user
                // is sent to LoginActivity with type 1. Any other message is shown as is.
                if (myTask.getErrorMessage().equals("timeout")) {
                    showToastText("您的访问权限已经过期，请重新登录");
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    FeedBackActivity.this.openActivity(intent, LoginActivity.class);
                } else {
                    showToastText(myTask.getErrorMessage());
                }
            }
            // Closes the loading indicator on both success and failure.
            mLoading.done();
        }

        @Override
        public void onPreExecute(GenericTask task) {
            mLoading.start("正在载入信息...");//载入信息
        }
    };

    protected TaskListener mSubmitListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            FeedbackTask myTask = (FeedbackTask) task;
            if (result == TaskResult.OK) {
                mLoading.done();
                Toast.makeText(mContext, R.string.feedback_success, Toast.LENGTH_LONG).show();
            } else {
                if (myTask.getErrorMessage().equals("timeout")) {
                    showToastText("您的访问权限已经过期，请重新登录");
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    FeedBackActivity.this.openActivity(intent, LoginActivity.class);
                } else {
                    showToastText(myTask.getErrorMessage());
                }
            }
            mLoading.done();
        }

        @Override
        public void onPreExecute(GenericTask task) {
            mLoading.start("正在提交信息...");
        }
    };

    public class onTabChangedListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            // Restyles every tab: the current one gets the header background and white text, the
            // others white background and black text.
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                View view = tabWidget.getChildAt(i);
                TextView tv = (TextView) view.findViewById(android.R.id.title);
                if (tabHost.getCurrentTab() == i) {
                    //选中
                    tabWidget.getChildAt(i).setBackgroundResource(R.color.bg_header);
                    tv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    //未选中
                    tabWidget.getChildAt(i).setBackgroundResource(R.color.white);
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
            }
            isnetwork = Tools.checkNet(FeedBackActivity.this) > 0;
            // Selecting tab1 does nothing further. Each selection of tab2 fetches the list again,
            // so returning to it reloads from the server.
            if (tabId.equals("tab1")) {
            } else if (tabId.equals("tab2")) {
                GetFeeDBackList();
            }

        }

    }

}
