/*
 * Resets a password by phone number in two steps: request an SMS verification code, then submit
 * that code with the new password entered twice. Both steps are checked locally and then run a
 * UserAccountTask with their own type key and listener. The static
 * MyApplication.SendMoblieCodePreLimitTime holds the time of the last successful code send or
 * reset, and blocks new code requests for 60 seconds, even across activities. TimeCount separately
 * locks the code button for 60 seconds with a visible countdown. A single listener class handles
 * both buttons by comparing view ids.
 */
package cm.hetao.anlubao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.lanravex.util.Common;

import java.util.Date;

@SuppressLint("WrongViewCast")
public class ForgetPasswordActivity extends BaseActivity {
    private TextView mtxtReg;
    private TextView mbtnYzm;
    private EditText mtxtusername;
    private EditText mtxtYzm;
    private EditText mtxtpassword;
    private EditText mtxttwopassword;
    /**
     * Countdown that locks the code button; created in onCreate and started on each accepted code
     * request.
     */
    private  TimeCount time;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_forget_password);
        setCaption("重置密码");
        setStyle(STYLE_BACK_SET);
        // Runs 60000 ms in total, ticking every 1000 ms.
        time = new TimeCount(60000, 1000);
        findView();
    }
    @SuppressLint("WrongViewCast") private void findView() {
        mtxtusername =(EditText) findViewById(R.id.txtusername);
        mtxtYzm =(EditText) findViewById(R.id.txtYzm);
        mtxtpassword =(EditText) findViewById(R.id.txtpassword);
        mtxttwopassword =(EditText) findViewById(R.id.txttwopassword);
        mtxtReg =(TextView) findViewById(R.id.txtReg);
        mbtnYzm = (TextView) findViewById(R.id.btnYzm);
        // Each button gets its own clicked instance; each instance can handle either id.
        mtxtReg.setOnClickListener(new ForgetPasswordActivity.clicked());
        mbtnYzm.setOnClickListener(new ForgetPasswordActivity.clicked());
    }

    private TaskListener mResetPasswordListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            UserAccountTask myTask = (UserAccountTask) task;
            if (result == TaskResult.OK) {
                // A successful reset also records the time, so a code request within the next 60
                // seconds is refused.
                MyApplication.SendMoblieCodePreLimitTime = new Date();//此次操作事件
                new AlertDialog.Builder(mContext)
                        .setTitle("提醒")
                        .setMessage("密码重置成功 .")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the confirmation dialog finishes the activity and
                                // returns to the previous screen.
                                finish();
                            }

                        }).show();

            } else {
                showToastText(myTask.getErrorMessage());
            }
            mLoading.done();
        }

        @Override
        public void onPreExecute(GenericTask task) {
            mLoading.start("正在重置密码...");
        }
    };


    private TaskListener mGetVcodeListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            UserAccountTask myTask = (UserAccountTask) task;
            if (result == TaskResult.OK) {
                showToastText("验证码已经发送请注意查收");
                // The time is recorded only on success. After a failed send the 60-second check
                // does not block a retry, though the button countdown started at click time keeps
                // running.
                MyApplication.SendMoblieCodePreLimitTime = new Date();//此次操作事件

            } else {
                showToastText(myTask.getErrorMessage());
            }
            mLoading.done();
        }

        @Override
        public void onPreExecute(GenericTask task) {
            mLoading.start("正在发送验证码...");
        }
    };



    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the label, background and clickability that onTick changed.
            mbtnYzm.setText(" 请求验证码 ");
            mbtnYzm.setBackgroundResource(R.drawable.registration_verification_frame);
            mbtnYzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Disabled on every tick, so the button stays locked for the whole countdown.
            mbtnYzm.setClickable(false);//防止重复点击
            mbtnYzm.setBackgroundResource(R.color.gray);
            // Integer division truncates: with 59400 ms left the label shows 59 seconds.
            mbtnYzm.setText(millisUntilFinished / 1000 + "秒");
        }
    }


    public class clicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Code request: the phone must be non-empty and pass Common.isMobileNO before the rate
            // limit is checked.
            if (view.getId() == mbtnYzm.getId()) {
                String username = mtxtusername.getText().toString().trim();
                if (username.equals("")) {
                    showToastText("帐号不能为空!");
                } else if (!Common.isMobileNO(username)) {
                    showToastText("手机不对!");
                } else {
                    // Example: a code sent 45300 ms ago gives mill = 45300, which is under 60000.
                    // The wait is then (60000 − 45300) / 1000 = 14 after truncation, so a
                    // 14-second wait message is shown and nothing is sent.
                    if (MyApplication.SendMoblieCodePreLimitTime != null) {
                        Date prtime = MyApplication.SendMoblieCodePreLimitTime;
                        Date now = new Date();
                        long mill = now.getTime() - prtime.getTime();
                        if (mill < 60 * 1000) {
                            long timenum = (60 * 1000 - mill) / 1000;
                            showToastText("请在" + timenum + "秒后再次操作");
                            return;
                        }
                    }
                    // The countdown starts when the request is sent, before the server has
                    // answered.
                    if (!username.equals("") && username != null) {
                        time.start();
                    }
                    UserAccountTask task = new UserAccountTask(mContext, UserAccountTask.KEY_TYPE_GETVCODE);
                    TaskParams param = new TaskParams();
                    // The phone number goes under the key "moblie", spelled as the task expects it
                    // here.
                    param.put("moblie", username);
                    task.setListener(mGetVcodeListener);
                    task.execute(param);
                }

            }

            // Reset checks run in order (phone non-empty, phone format, code non-empty, both
            // passwords non-empty, passwords equal), and the first failure shows a toast and
            // stops.
            if (view.getId() == mtxtReg.getId()) {
                String username = mtxtusername.getText().toString().trim();
                if (username.equals("")) {
                    showToastText("用户名不能为空!");
                } else if (!Common.isMobileNO(username)) {
                    showToastText("手机不对!");
                } else {
                    String stxtYzm = mtxtYzm.getText().toString().trim();
                    if (stxtYzm.equals("")) {
                        showToastText("验证码不能为空!");
                    } else {
                        String password = mtxtpassword.getText().toString().trim();
                        String password1 = mtxttwopassword.getText().toString().trim();
                        // Passwords are trimmed before the comparison and before sending, so
                        // leading and trailing spaces never reach the server.
                        if (password.equals("") || password1.equals("")) {
                            showToastText("请设置密码!");
                        } else if (!password.equals(password1)) {
                            showToastText("两次密码不一致!");
                        } else {
                            // Sends the phone as "username" together with "vcode" and
                            // "newpassword"; the result goes to mResetPasswordListener.
                            UserAccountTask task = new UserAccountTask(mContext, UserAccountTask.KEY_TYPE_RESETPASSWORD);
                            TaskParams param = new TaskParams();
                            param.put("username", username);//手机号
                            param.put("vcode",stxtYzm);
                            param.put("newpassword", password);
                            task.setListener(mResetPasswordListener);
                            task.execute(param);
                        }

                    }
                }
            }

        }
    }


}
