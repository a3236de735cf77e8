/*
 * Lets a logged-in user change the password. onCreate checks for a stored user and opens
 * LoginActivity if there is none. The submit view's click handler validates the three fields and
 * starts a UserAccountTask. That task's listener shows progress, then either confirms and closes
 * the screen or reports the error, sending the user to log in again when the error is "timeout".
 */
package cm.hetao.anlubao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;

import com.lanravex.task.UserAccountTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;

public class ChangePasswordActivity extends BaseActivity {

    private EditText txtoldpassword = null;
    private EditText txtpasswordone = null;
    private EditText txtpasswordtwo = null;
    private TextView txtuserreg = null;
    /**
     * 0 is the value getCurrentUserId returns when no user is stored locally.
     */
    private int userid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_change_password);
        setCaption("修改密码");
        setStyle(STYLE_BACK);

        userid=MyApplication.getCurrentUserId();
        // The screen is not finished here: after opening the login screen, onCreate still goes on
        // to bind the views.
        if(userid==0){
            showToastText("您尚未登录，请登录后再进行相关操作");
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            openActivity(intent, LoginActivity.class);
        }
        findViewTitle();
    }

    public void findViewTitle() {
        txtoldpassword = (EditText) findViewById(R.id.txtoldpassword);
        txtpasswordone = (EditText) findViewById(R.id.txtpassword);
        txtpasswordtwo = (EditText) findViewById(R.id.txttwopassword);
        txtuserreg = (TextView) findViewById(R.id.txtReg);
        txtuserreg.setOnClickListener(new clicked());
    }

    public class clicked implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (v.getId() == txtuserreg.getId()) {
                String oldpassword = txtoldpassword.getText().toString().trim();
                if(oldpassword.equals("")){
                    showToastText("原密码不能为空!");
                    return;
                }
                // The old password is checked against the locally stored copy first, so a wrong
                // value never starts the task.
                if(!oldpassword.equals(MyApplication.getPassword())){
                    showToastText("原密码不对!");
                    return;
                }
                String password = txtpasswordone.getText().toString().trim();
                String password1 = txtpasswordtwo.getText().toString().trim();
                // Both new fields are trimmed before comparison, so leading and trailing spaces
                // are ignored; for example, "abc " and "abc" count as matching.
                if (password.equals("") || password1.equals(""))
                    showToastText("请设置密码!");
                else {
                    if (!password.equals(password1))
                        showToastText("两次密码不一致!");
                    else
                    {


                        UserAccountTask mManageTask=new UserAccountTask(mContext, UserAccountTask.KEY_TYPE_CHANGE_PASSWORD);

                        TaskParams params = new TaskParams();
                        // Parameters go under the keys user, password and newPassword, so the old
                        // password is sent along with the new one.
                        params.put("user", userid);
                        params.put("password", oldpassword);
                        params.put("newPassword", password);

                        mManageTask.setListener(mChangePasswordListener);
                        mManageTask.execute(params);
                    }
                }
            }
        }
    }

    /**
     * Runs around the change request: onPreExecute shows the loading indicator, and onPostExecute
     * always closes it after handling the result.
     */
    private TaskListener mChangePasswordListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            UserAccountTask myTask=(UserAccountTask)task;
            if (result == TaskResult.OK) {
               new AlertDialog.Builder(mContext)
                        .setTitle("提醒")
                        .setMessage("修改成功.")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {
                                        // The screen closes only after the user confirms the
                                        // success dialog.
                                        finish();
                                    }
                                }).show();
            } else {
                // The error message "timeout" is treated as an expired session and leads to the
                // login screen with type 1; any other message is shown as it is.
                if(myTask.getErrorMessage().equals("timeout")){
                    showToastText("您的访问权限已经过期，请重新登录");
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    openActivity(intent, LoginActivity.class);
                }else {
                    showToastText(myTask.getErrorMessage());
                }
            }
            mLoading.done();
        }

        @Override
        public void onPreExecute(GenericTask task) {
            mLoading.start("正在处理中...");
        }
    };
}
